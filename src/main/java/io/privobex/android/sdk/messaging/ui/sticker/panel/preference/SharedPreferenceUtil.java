package io.privobex.android.sdk.messaging.ui.sticker.panel.preference;

/**
 * Names of the stored values: a module and, within it, a sub-module.
 */
public class SharedPreferenceUtil {
    public enum Module {
        STICKER
    }

    public enum SubModule {
        HISTORY_STICKERS_MAPPING
    }
}
