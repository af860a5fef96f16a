/*
 * Applies sticker images to message text. If a message is localized, its getLocalizedText() value
 * goes to the span loader as the sticker source, and the returned ImageSpan is laid over the whole
 * message text. If not, the plain text is passed on unchanged. Results reach a SpanApplier, which
 * for a TextView just calls setText. With a fresh load the applier is therefore called twice: once
 * with the placeholder and once with the loaded sticker.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import io.privobex.android.sdk.messaging.Message;

class StickerTextApplier {

    public static StickerTextApplier create(final SpanLoader spanLoader) {
        return new StickerTextApplier(spanLoader);
    }

    public StickerTextApplier(final SpanLoader spanLoader) {
        this.spanLoader = spanLoader;
    }

    private SpanLoader spanLoader;

    /**
     * The span covers the full length of the original text, so the image stands in for every
     * character of the message.
     */
    private <T extends CharSequence> void loadStickers(final T original, final SpanApplier applier,
                                                       final SpannableStringBuilder builder,
                                                       final String path) {
        final int length = original.length();

        spanLoader.loadSpan(path, new SpanCallback() {
            @Override
            public void onResult(final ImageSpan span) {
                // The placeholder pass reports status 0, and the loaded span or a cache hit
                // reports status 1.
                builder.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                applier.onApply(original, builder, 0);
            }

            @Override
            public void onError(final StickerException result) {
            }

            @Override
            public void onSuccess(final ImageSpan data) {
                // Sets the loaded span on the same builder that already carries the placeholder,
                // then calls the applier again.
                builder.setSpan(data, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                applier.onApply(original, builder, 1);
            }
        });
    }

    /**
     * A null view returns at once without loading anything.
     */
    public void applyToView(final Message message, final TextView view) {
        if (view == null) {
            return;
        }

        applyText(message, new SpanApplier<CharSequence>() {
            @Override
            public void onApply(final CharSequence original,
                                final CharSequence result, final int errorCode) {
                view.setText(result);
            }
        });
    }

    public <T extends Message> void applyText(final T message, final SpanApplier applier) {
        // Converting through toString drops any spans already on the message text, so the builder
        // starts from plain characters.
        final CharSequence src = message.getText();
        final String text = src.subSequence(0, src.length()).toString();
        final SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // Without an applier there is nowhere to deliver a result, so no loading is started.
        if (applier == null) {
            return;
        }
        if (message.isLocalized()) {
            loadStickers(src, applier, spannable, message.getLocalizedText());
        } else {
            // Non-localized messages get the plain text with status 1 at once and never touch the
            // span loader.
            applier.onApply(src, text, 1);
        }
    }
}
