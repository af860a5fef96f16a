/*
 * Turns a sticker source string into an ImageSpan with fixed width, height and padding, and caches
 * each span per source under a soft reference. loadSpan answers a cache hit straight away through
 * onSuccess. On a miss it first delivers a shared default-sticker span through onResult, then
 * loads a bitmap with Glide and reports either onSuccess with the new span or onError. All callers
 * share one provider through getInstance.
 */
package io.privobex.android.sdk.messaging.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import io.privobex.android.sdk.base.internal.ApiFactory;

import java.io.IOException;
import java.lang.ref.SoftReference;

import net.lantetix.ETStarCN.R;

class StickerSpanProvider implements SpanLoader {

    /**
     * Double-checked lazy creation; the width, height and padding arguments only take effect on
     * the first call, and later calls return the existing provider unchanged.
     */
    public static SpanLoader getInstance(Context context, int width, int height, int padding) {
        if (instance == null) {
            synchronized (StickerSpanProvider.class) {
                if (instance == null) {
                    instance = new StickerSpanProvider(context, width, height, padding);
                }
            }
        }
        return instance;
    }

    private static StickerSpanProvider instance;

    /**
     * Keyed by source string; soft references let the garbage collector reclaim spans under memory
     * pressure, after which loadSpan misses and loads the image again.
     */
    private final SimpleArrayMap<String, SoftReference<ImageSpan>> spanCache = new SimpleArrayMap<>();

    /**
     * Built lazily on the first cache miss and then shared as the placeholder for every later
     * miss.
     */
    private ImageSpan defaultSpan;

    private Context appContext;
    private int width;
    private int height;
    private int padding;

    public StickerSpanProvider(Context context, int width, int height, int padding) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // onto an Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Loads the Glide request key from createCacheKey(src) when src is non-empty, or else the
     * drawable resource when defaultImage is positive. Otherwise it returns without starting a
     * request, and the target never gets a callback.
     */
    private static void loadInto(Context context, Target<Bitmap> into, String src,
                                 int defaultImage) {
        if (context == null || into == null) {
            return;
        }
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
        if (!TextUtils.isEmpty(src)) {
            request.load(ApiFactory.createCacheKey(src));
        } else if (defaultImage > 0) {
            request.load(Integer.valueOf(defaultImage));
        } else {
            return;
        }
        request.into(into);
    }

    private Drawable loadDrawable(Context context, int drawableResId) {
        // A resource id of -1 means no drawable; the method then returns null without calling
        // ContextCompat.
        final Drawable drawable = drawableResId == -1 ? null :
                ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) {
            return null;
        }
        // Drawables from resources have empty bounds by default and would not draw, so the bounds
        // are set to the intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private ImageSpan createSpan(Drawable drawable, int width, int height, int padding) {
        // Only positive dimensions override the bounds; with zero width or height the drawable
        // keeps whatever bounds it already had.
        if (width > 0 && height > 0) {
            drawable.setBounds(0, 0, width, height);
        }
        return new PaddedImageSpan(drawable, ImageSpan.ALIGN_BOTTOM, padding);
    }

    @Override
    public void loadSpan(final String src, final SpanCallback callback) {
        // A cache hit whose span is still reachable goes straight to onSuccess, with no
        // placeholder and no Glide request.
        final SoftReference<ImageSpan> spanRef = spanCache.get(src);
        if (spanRef != null) {
            final ImageSpan span = spanRef.get();
            if (span != null) {
                callback.onSuccess(span);
                return;
            }
        }

        final Context context = instance.appContext;

        if (defaultSpan == null) {
            final Drawable defaultDrawable = loadDrawable(context, R.drawable.sticker_default);
            defaultSpan = createSpan(defaultDrawable, width, height, padding);
        }

        // The placeholder goes out before the outcome is known, so a caller sees onResult and then
        // exactly one of onSuccess or onError.
        callback.onResult(defaultSpan);

        // An empty source gets the placeholder and then error type 2, and no load is attempted.
        if (TextUtils.isEmpty(src)) {
            callback.onError(new StickerException(2));
            return;
        }

        // Asks Glide for a bitmap of width by height; createSpan then sets the same bounds on the
        // wrapping drawable.
        loadInto(context, new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(final Bitmap resource,
                          final Transition<? super Bitmap> transition) {
                final Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                final ImageSpan span = createSpan(drawable, width, height, padding);
                // Only successful loads are cached; failures stay uncached, so the next call for
                // the same source tries again.
                spanCache.put(src, new SoftReference<>(span));
                callback.onSuccess(span);
            }

            @Override
            public void onLoadFailed(final Drawable placeholder) {
                // Load failures report error type 1 with an IOException as the cause.
                callback.onError(new StickerException(1, null, new IOException()));
            }
        }, src, R.drawable.sticker_default);
    }
}
