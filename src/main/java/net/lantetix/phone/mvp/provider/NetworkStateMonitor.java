/*
 * Tracks the active network through ConnectivityManager, keeping the last seen state, type and
 * previous type in fields that every method shares. syncState refreshes those fields.
 * handleConnectivityChange calls syncState for connectivity broadcasts and, on success, notifies
 * every listener in registration order, even if nothing changed. isConnected and isWifi only read
 * the cached fields, so they reflect the last sync.
 */
package net.lantetix.phone.mvp.provider;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import net.lantetix.phone.util.Logger;

import java.util.ArrayList;

public class NetworkStateMonitor implements ConnectivityState {

    // ///////////////////////////////////////////////////////////////
    // fields
    // ///////////////////////////////////////////////////////////////

    private ConnectivityManager connectivityManager;
    /**
     * Null until the first sync, so isConnected returns false before then.
     */
    private NetworkInfo.State state;
    /**
     * Set to -1 after a sync finds no active network. updateState then skips it, so previousType
     * keeps the last real type.
     */
    private int type;

    private int previousType;
    /**
     * Listeners should not add or remove listeners inside their callback, since the for-each loop
     * over this list may then throw ConcurrentModificationException.
     */
    private ArrayList<ConnectivityListener> listeners = new ArrayList<>();

    // ///////////////////////////////////////////////////////////////
    // constructors
    // ///////////////////////////////////////////////////////////////

    public NetworkStateMonitor(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // ///////////////////////////////////////////////////////////////
    // ConnectivityState
    // ///////////////////////////////////////////////////////////////

    @Override
    public void addListener(@NonNull ConnectivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean syncState() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, record UNKNOWN and -1 without touching previousType, and report
        // failure so no listener is notified.
        if (networkInfo == null) {
            Logger.logWarn("EtConnectivityState", "[syncState]: no network info...");
            state = NetworkInfo.State.UNKNOWN;
            type = -1;
            return false;
        }
        updateState(networkInfo);
        Logger.logDebug("EtConnectivityState", "[syncState] state: ", state, ", type: ", type);
        return true;
    }

    @Override
    public boolean handleConnectivityChange(@NonNull Intent intent) {
        boolean result = false;
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return false;
        }

        // Example: a sync with no network sets type to -1. If the next broadcast finds Wi-Fi,
        // previousType still holds the type from before the outage, so listeners see that older
        // type change to Wi-Fi.
        if (syncState()) {
            Logger.logDebug("EtConnectivityState", "[checkConnectivityChange] state: ", state, ", type: ", previousType, " -> ", type);
            if (listeners.size() > 0) {
                for (ConnectivityListener listener: listeners) {
                    listener.onConnectivityChanged(state, previousType, type);
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        return (state == NetworkInfo.State.CONNECTED);
    }

    @Override
    public boolean isWifi() {
        return type == ConnectivityManager.TYPE_WIFI;
    }

    // ///////////////////////////////////////////////////////////////
    // private
    // ///////////////////////////////////////////////////////////////

    private void updateState(@NonNull NetworkInfo info) {
        // 有合法 type 的時候才記錄 previous type
        if (type >= 0) {
            previousType = type;
        }

        state = info.getState();
        type = info.getType();
    }

}
