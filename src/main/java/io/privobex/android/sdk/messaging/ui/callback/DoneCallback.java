/*
 * Single-method callback that signals an operation has finished, with no result.
 */
package io.privobex.android.sdk.messaging.ui.callback;

public interface DoneCallback {

    void onComplete();
}
