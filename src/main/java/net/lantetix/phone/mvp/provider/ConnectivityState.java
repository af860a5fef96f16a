/*
 * Declares a connectivity tracker that refreshes its state on demand or from an intent and
 * notifies registered listeners.
 */
package net.lantetix.phone.mvp.provider;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

public interface ConnectivityState {

    // ///////////////////////////////////////////////////////////////
    // sub-classes
    // ///////////////////////////////////////////////////////////////

    interface ConnectivityListener {
        /**
         * Passes both the prior and the current network type, so a listener can spot transitions
         * such as mobile to Wi-Fi.
         */
        void onConnectivityChanged(NetworkInfo.State state, int previousType, int currentType);
    }

    // ///////////////////////////////////////////////////////////////
    // interface
    // ///////////////////////////////////////////////////////////////

    void addListener(@NonNull ConnectivityListener listener);

    void removeListener(@NonNull ConnectivityListener listener);

    boolean syncState();

    boolean handleConnectivityChange(@NonNull Intent intent);

    boolean isConnected();

    boolean isWifi();

}
