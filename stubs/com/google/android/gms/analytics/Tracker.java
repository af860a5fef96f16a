// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served):
// keeps the fields set on it and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";
    private final String name;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String name) {
        this.name = name;
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : null);
    }

    public void enableExceptionReporting(boolean enabled) {
        set("&exr", enabled ? "1" : null);
    }

    /**
     * The map holds only the fields set here and the hit's params; the library's tracker also adds
     * its own, such as &cid.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d(TAG, "tracker " + name + " hit " + hit);
    }
}
