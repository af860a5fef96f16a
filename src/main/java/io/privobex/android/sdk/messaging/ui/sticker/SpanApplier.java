/*
 * Receives the original text, the styled result and a status code.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

interface SpanApplier<T extends CharSequence> {
    void onApply(final T original, final CharSequence result,
                 final int errorCode);
}
