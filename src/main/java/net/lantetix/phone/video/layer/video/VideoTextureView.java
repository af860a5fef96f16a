/*
 * Measures like a normal TextureView, then shrinks one dimension so the view matches the video's
 * width-to-height ratio. A ratio of 0, the initial value, leaves the measured size unchanged.
 */
package net.lantetix.phone.video.layer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 依影片寬高比調整尺寸的 {@link TextureView}
 *
 */
public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float widthHeightRatio;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (widthHeightRatio != 0) {
            float viewRatio = width / (float) height;
            // For a 1000x1000 view and a 16:9 video (1.778), factor is 0.778, so height becomes
            // (int)(1000 / 1.778) = 562. A 0.5 video gives -0.5, so width becomes 500.
            float factor = (widthHeightRatio / viewRatio) - 1;
            // Mismatches within 1% keep the measured size.
            final float TOLERANCE = 0.01f;

            if (factor > TOLERANCE) {
                // change height
                height = (int) (width / widthHeightRatio);
            } else if (factor < -TOLERANCE) {
                width = (int) (height * widthHeightRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        // Layout is requested only when the ratio actually changes.
        if (this.widthHeightRatio != widthHeightRatio) {
            this.widthHeightRatio = widthHeightRatio;
            requestLayout();
        }
    }
}
