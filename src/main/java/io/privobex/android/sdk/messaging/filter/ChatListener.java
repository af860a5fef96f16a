package io.privobex.android.sdk.messaging.filter;

import android.support.v4.util.SimpleArrayMap;

import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.KeyValue;
import io.privobex.android.sdk.messaging.Message2;
import io.privobex.android.sdk.messaging.User2;

/**
 * Callbacks for chat state. The varargs setters may be called with no arguments, which passes an
 * empty array rather than null.
 */
public interface ChatListener {
    void setMode(ChatMode mode);

    void setMetadata(User2... users);

    /**
     * Labels are boxed Integers, so an element of the array can be null.
     */
    void setLabels(Integer... labels);

    void setLabelsRequest(Message2 message);

    void removeMetadata(User2... user);

    void setName(String name);

    void setCount(int count);

    void setCounts(SimpleArrayMap<String, Integer> counts);

    void setStatuses(SimpleArrayMap<String, KeyValue> statuses);

    void reset();

    void setRevivalRequest(Message2 message);

    void setIndex(int i);

    void onFailure(Exception e);

    void onError(Exception e);

    void onComplete();

    void applyLabels(Message2 message);

    void clear();
}
