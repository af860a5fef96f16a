// Stand-in for the Glide WebP integration (com.github.zjupure:webpdecoder), which no registry serves in a matching version: only the members the app calls.
package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/** Applies a Bitmap transformation to the frames of a WebpDrawable. */
public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource<WebpDrawable> transform(Context context, Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        WebpDrawable drawable = resource.get();
        Resource<Bitmap> frameResource = new BitmapResource(drawable.getFirstFrame(), Glide.get(context).getBitmapPool());
        Resource<Bitmap> transformed = wrapped.transform(context, frameResource, outWidth, outHeight);
        if (!frameResource.equals(transformed)) {
            frameResource.recycle();
        }
        // This WebpDrawable only stores the transformation and frame, while the library's drawable
        // applies the transformation to each frame it draws.
        drawable.setFrameTransformation(wrapped, transformed.get());
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }
}
