package io.privobex.android.sdk.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An abstract implementation of {@link FrameLayout} that can release resources when it's
 * detached from window.
 */
public abstract class DetachAwareFrameLayout extends FrameLayout {
    public DetachAwareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called when this view is detached from its window to release its resources.
     */
    public abstract void release();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Subclasses free their resources only after the framework's own detach work has finished,
        // and this happens on every detach.
        release();
    }
}
