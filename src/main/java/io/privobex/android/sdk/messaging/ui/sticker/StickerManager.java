/*
 * A lazily created singleton that reads the sticker icon size and padding from dimension resources
 * and passes them to the shared span provider. It renders a message into a TextView by building a
 * new StickerTextApplier on each call. The provider keeps the dimensions from the first time it
 * was created.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import android.content.Context;
import android.widget.TextView;

import io.privobex.android.sdk.messaging.Message;

import net.lantetix.ETStarCN.R;

public class StickerManager {

    private static StickerManager instance;

    public static StickerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resets only this singleton; the shared StickerSpanProvider and its span cache stay alive, so
     * a new manager reuses them.
     */
    public static void clearInstance() {
        StickerManager.instance = null;
    }

    private SpanLoader spanLoader;

    public StickerManager(Context context) {
        // Width and height both come from the same dimension, so sticker spans are square.
        int width = (int) context.getResources().getDimension(R.dimen.sticker_icon_size);
        int height = (int) context.getResources().getDimension(R.dimen.sticker_icon_size);
        int padding = (int) context.getResources().getDimension(R.dimen.sticker_icon_padding);
        spanLoader = StickerSpanProvider.getInstance(context, width, height, padding);
    }

    public void render(Message message, TextView messageView) {
        StickerTextApplier.create(spanLoader).applyToView(message, messageView);
    }
}
