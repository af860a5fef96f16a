/*
 * Reads values from org.json objects and arrays without throwing. Each getter returns a fallback
 * or null when the container is null, the key or index is missing, or the value has the wrong
 * type. Key failures are logged as warnings only when debugging. String reads can also strip HTML,
 * and the OrEmpty and OrZero helpers are thin wrappers over the fallback versions.
 */
package com.jalderio.android.util;

import android.text.Html;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = AppUtils.formatTag(JsonUtils.class.getSimpleName());
    private static boolean debugEnabled = UtilLogFlags.enabled;

    /**
     * A missing or non-numeric value makes getInt throw, so fallback is returned; a null json also
     * returns fallback.
     */
    public static int getInt(JSONObject json, String key, int fallback) {
        int value = fallback;
        try {
            if (json != null) {
                value = json.getInt(key);
            }
        } catch (JSONException e) {
            if (debugEnabled) {
                Log.w(TAG, "getJSONInt(), can't get value by " + key);
            }
        }

        return value;
    }

    /**
     * HTML processing is always on here, so entities in plain text get decoded too.
     */
    public static String getString(JSONObject json, String key, String fallback) {
        return getStringMaybeHtml(json, key, fallback, true);
    }

    // returns null when json is null
    public static String getStringMaybeHtml(JSONObject json, String key, String fallback, boolean mayHtml) {
        String value = fallback;
        try {
            if (json != null) {
                value = json.getString(key);
                // Empty text falls back before HTML processing, so the fallback is never
                // HTML-decoded.
                if (value == null || value.length() <= 0) {
                    value = fallback;
                } else {
                    // For example, "a&lt;br/&gt;b" decodes to "a<br/>b" and then becomes "a", a
                    // newline, and "b".
                    if (mayHtml) {
                        // strip html markup and turn remaining "<br/>" text into newlines
                        value = Html.fromHtml(value).toString().replaceAll("<br/>", "\n");
                    }
                }
                // treat a literal "null" value as missing
                if ("null".equalsIgnoreCase(value)) {
                    value = fallback;
                }
            } else {
                value = null;
            }
        } catch (JSONException e) {
            if (debugEnabled) {
                Log.w(TAG, "getJSONString(), can't get value by " + key);
            }
        }

        return value;
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        if (array == null) {
            return null;
        }

        // Only the upper bound is checked here; a non-object element makes getJSONObject throw,
        // which gives null after the stack trace.
        if (index >= array.length()) {
            return null;
        }

        JSONObject value = null;
        try {
            value = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject value = null;
        try {
            if (json != null) {
                value = json.getJSONObject(key);
            }
        } catch (JSONException e) {
            if (debugEnabled) {
                Log.w(TAG, "getJSONObject(), can't get value by " + key);
            }
        }

        return value;
    }

    /**
     * The cast to T is unchecked and erased, so a wrong type surfaces as a ClassCastException
     * where the caller uses the result, not here.
     */
    public static <T> T getItemAt(JSONArray array, int index) {
        if (array == null) {
            return null;
        }

        if (index >= array.length()) {
            return null;
        }

        T value = null;
        try {
            value = (T) array.get(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray result = null;

        try {
            if (json != null) {
                result = json.getJSONArray(key);
            }
        } catch (JSONException e) {
            if (debugEnabled) {
                Log.w(TAG, "getJSONArray(), can't get value by " + key);
            }
        }

        return result;
    }
    
    public static String getStringOrEmpty(JSONObject json, String key) {
        // Still returns null, not "", when json is null, because getStringMaybeHtml does so.
        return getString(json, key, "");
    }

    public static int getIntOrZero(JSONObject json, String key) {
        return getInt(json, key, 0);
    }
}
