package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A grid cell showing one sticker word.
 */
class StickerWordTextView extends TextView {

    public StickerWordTextView(Context context) {
        super(context);
    }

    /**
     * The size is in pixels.
     */
    public void setWordTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
