package io.privobex.android.sdk.messaging.ui.sticker;

/**
 * Loads the sticker span for a source and reports it to the callback.
 */
interface SpanLoader {
    void loadSpan(String src, SpanCallback callback);
}
