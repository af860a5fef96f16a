/*
 * Error result carrying an integer type code, with an optional message and cause.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import com.jalderio.android.result.Result;

class StickerException extends Result<Throwable> {

    public StickerException(final int type) {
        super(type, null, null);
    }

    public StickerException(final int type, final String message, final Throwable data) {
        super(type, message, data);
    }
}
