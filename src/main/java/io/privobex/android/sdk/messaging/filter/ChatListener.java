/*
 * Declares the events a chat client reports to its listener: connection lifecycle (connected,
 * disconnected, failed connect, general errors), users joining, leaving or changing, messages
 * added, removed, flushed, pinned or delivered raw, and chat-wide changes to write mode, input
 * interval, user count, aggregated counts and metadata.
 */
package io.privobex.android.sdk.messaging.filter;

import android.support.v4.util.SimpleArrayMap;

import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.KeyValue;
import io.privobex.android.sdk.messaging.Message;
import io.privobex.android.sdk.messaging.User;

/**
 * Callbacks for chat state. The varargs callbacks may be called with no arguments, which passes an
 * empty array rather than null.
 */
public interface ChatListener {
    void onChatWriteModeChanged(ChatMode mode);

    void onUserJoined(User... users);

    /**
     * Users who left arrive only as integer labels, not as User objects like the join and update
     * callbacks.
     */
    void onUserLeft(Integer... labels);

    void onMessageAdded(Message message);

    void onUserUpdated(User... users);

    void onMessageRemoved(String messageId);

    void onUserCountChanged(int count);

    void onAggregatedDataChanged(SimpleArrayMap<String, Integer> counts);

    void onMetaChanged(SimpleArrayMap<String, KeyValue> metas);

    void onDisconnected();

    void onRawDataReceived(Message message);

    void onInputIntervalChanged(int interval);

    void onError(Exception e);

    void onConnectFailed(Exception e);

    void onMessageFlushed();

    void onPinnedMessageChanged(Message message);

    void onConnected();
}
