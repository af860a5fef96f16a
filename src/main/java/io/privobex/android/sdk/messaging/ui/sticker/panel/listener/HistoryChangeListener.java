package io.privobex.android.sdk.messaging.ui.sticker.panel.listener;

/**
 * Told where a sticker key entered or left the history list.
 */
public interface HistoryChangeListener {
    void onItemInserted(String key, int pos);

    void onItemRemoved(String key, int pos);
}
