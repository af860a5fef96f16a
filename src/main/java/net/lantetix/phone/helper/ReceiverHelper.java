/*
 * Registers a broadcast receiver on an activity for a list of actions, and unregisters it again.
 * The IntentFilter is built from the action strings. Each of the four action arrays holds the same
 * connectivity change action.
 */
package net.lantetix.phone.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class ReceiverHelper
{
    public static final String[] CONNECTIVITY_ACTIONS = new String[]{
            "android.net.conn.CONNECTIVITY_CHANGE"
    };
    public static final String[] CONNECTIVITY_ACTIONS_B = new String[]{
            "android.net.conn.CONNECTIVITY_CHANGE"
    };
    public static final String[] CONNECTIVITY_ACTIONS_C = new String[]{
            "android.net.conn.CONNECTIVITY_CHANGE"
    };
    public static final String[] CONNECTIVITY_ACTIONS_D = new String[]{
            "android.net.conn.CONNECTIVITY_CHANGE"
    };

    public static void registerReceiver(Activity activity, String actions[], BroadcastReceiver broadcastreceiver)
    {
        if(activity == null)
            return;
        // A null activity or an empty action list makes the call do nothing.
        if(actions == null || actions.length == 0)
            return;
        activity.registerReceiver(broadcastreceiver, buildIntentFilter(actions));
    }

    public static void unregisterReceiver(Activity activity, String actions[], BroadcastReceiver broadcastreceiver)
    {
        if(activity == null)
            return;
        // Actions serve only as a guard here; unregistering removes the receiver from every
        // filter, and Android throws if it was never registered.
        if(actions == null || actions.length == 0)
            return;
        activity.unregisterReceiver(broadcastreceiver);
    }

    private static IntentFilter buildIntentFilter(String actions[])
    {
        IntentFilter intentfilter = new IntentFilter();
        for(String action : actions)
        {
            intentfilter.addAction(action);
        }
        return intentfilter;
    }
}
