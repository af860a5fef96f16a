/*
 * Callback contract for loading a chatroom, reporting a MessagingClient or an exception.
 */
package io.privobex.android.sdk.messaging.ui.callback;

import io.privobex.android.sdk.messaging.MessagingClient;

public interface ChatroomLoadCallback {
    void onSuccess(MessagingClient messagingClient);
    void onFailure(Exception e);
}
