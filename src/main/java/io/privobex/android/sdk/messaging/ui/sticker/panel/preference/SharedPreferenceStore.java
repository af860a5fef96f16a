/*
 * Lazily creates one shared store on the first getInstance call, which opens a private preferences
 * file. getString and putString build the key from the two enum names, so STICKER with
 * HISTORY_STICKERS_MAPPING reads and writes "STICKER.HISTORY_STICKERS_MAPPING".
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel.preference;

import android.content.Context;
import android.content.SharedPreferences;

import io.privobex.android.sdk.base.credential.Credentials;

/**
 * String values of the SDK UI, kept in their own preferences file under "module.subModule" keys.
 * Uses the context held by Credentials.
 */
public class SharedPreferenceStore {
    private static SharedPreferenceStore instance;

    private final SharedPreferences preferences;

    /**
     * Synchronized so that two threads making the first call cannot build two instances;
     * Credentials must already hold a context, since the first call reads it.
     */
    public static synchronized SharedPreferenceStore getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceStore(Credentials.getContext());
        }
        return instance;
    }

    private SharedPreferenceStore(Context context) {
        preferences = context.getSharedPreferences("privobex_messaging_ui", Context.MODE_PRIVATE);
    }

    private static String key(SharedPreferenceUtil.Module module, SharedPreferenceUtil.SubModule subModule) {
        return module.name() + "." + subModule.name();
    }

    /**
     * Null when nothing is stored.
     */
    public String getString(SharedPreferenceUtil.Module module, SharedPreferenceUtil.SubModule subModule) {
        return preferences.getString(key(module, subModule), null);
    }

    public void putString(SharedPreferenceUtil.Module module, SharedPreferenceUtil.SubModule subModule, String value) {
        // apply writes to disk in the background, and a getString right after it already sees the
        // new value in memory.
        preferences.edit().putString(key(module, subModule), value).apply();
    }
}
