package net.lantetix.phone.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts between pages. Each broadcast carries the sender's hash code in
 * "key_hash_code", so a receiver can skip the events it sent itself. register and unregister do
 * nothing when the context is null or the event array is null or empty.
 */
public class LocalBroadcastHelper
{
    public static final String KEY_HASH_CODE = "key_hash_code";

    public static void register(Context context, String events[], BroadcastReceiver receiver)
    {
        if(context == null)
            return;
        if(events == null || events.length == 0)
            return;
        IntentFilter filter = new IntentFilter();
        for(String event : events)
        {
            filter.addAction(event);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * The receiver is dropped for every event it was registered with.
     */
    public static void unregister(Context context, String events[], BroadcastReceiver receiver)
    {
        if(context == null)
            return;
        if(events == null || events.length == 0)
            return;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, Intent intent, int senderHashCode)
    {
        if(context == null)
            return;
        intent.putExtra(KEY_HASH_CODE, senderHashCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
