/*
 * Success callback typed to ImageSpan results and StickerException errors.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import android.text.style.ImageSpan;

import com.jalderio.android.callback.SuccessCallback;

interface SpanCallback extends SuccessCallback<ImageSpan, StickerException> {
}
