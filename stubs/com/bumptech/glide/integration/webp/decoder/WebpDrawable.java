// Stand-in for the Glide WebP integration (com.github.zjupure:webpdecoder), which no registry serves in a matching version: only the members the app calls.
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/** An animated WebP image, reduced to its first frame and the transformation applied to its frames. */
public class WebpDrawable {
    private final Bitmap firstFrame;
    private Transformation<Bitmap> frameTransformation;
    private Bitmap transformedFirstFrame;

    public WebpDrawable(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    public Bitmap getFirstFrame() {
        return firstFrame;
    }

    public void setFrameTransformation(Transformation<Bitmap> frameTransformation, Bitmap transformedFirstFrame) {
        this.frameTransformation = frameTransformation;
        this.transformedFirstFrame = transformedFirstFrame;
    }
}
