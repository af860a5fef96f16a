/*
 * Keeps a text view's size at a base pixel size plus a number of fixed steps taken from the app's
 * font-size preference. In auto-scale mode the size setters and setTextAppearance route through
 * applyScaledTextSize, which records the unscaled pixel size in baseTextSize and sets the scaled
 * size on the superclass. While attached, the view registers with its activity if that activity is
 * an ObserverRegistry, so update can reapply the scale when notified. A flag set on each real size
 * change is consumed in the next onLayout to notify an optional listener.
 */
package net.lantetix.phone.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Observable;
import java.util.Observer;

import net.lantetix.phone.ResourceIds;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.bar.ObserverRegistry;

/**
 * A customized TextView that scales its font size by the user's font scale setting.
 */
public class BaseTextView extends AppCompatTextView implements Observer {
    private static final String TAG = BaseTextView.class.getSimpleName();

    /**
     * Index of the step size: 1 means 2dp per step, any other value 4dp.
     */
    private int scaleMode = 0;

    private boolean autoScale = true;
    /**
     * Unscaled size in pixels; each scaling starts from this value, so reapplying the scale does
     * not add steps twice.
     */
    private float baseTextSize;
    private float stepPx;
    /**
     * Set when a scaled size differs from the current one and cleared in onLayout after reporting
     * it, so the listener runs once the new size has been laid out.
     */
    private boolean sizeChanged = false;

    private FontSizeListener fontSizeListener;

    public BaseTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Constructor for user (programmatically) to use.
     *
     * @param context     the context
     * @param enableScale whether to enable auto-scaling font
     * @param scaleMode   the step size for scaling font. Default value is 0, which step size is 4dp.<br>
     *                    Set value to 1 for step size to be 2dp.
     */
    public BaseTextView(Context context, boolean enableScale, int scaleMode) {
        super(context);
        // Assigned before initAttributes, which with null attrs keeps these values and only
        // derives stepPx and baseTextSize from them.
        this.autoScale = enableScale;
        this.scaleMode = scaleMode;
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.BaseTextView);
            // Attribute 0 is the step mode and attribute 1 the auto-scale switch, defaulting to
            // 4dp steps and scaling on.
            scaleMode = a.getInteger(0, 0);
            autoScale = a.getBoolean(1, true);
            a.recycle();
        }

        stepPx = getStepSize(scaleMode);
        baseTextSize = getTextSize();
    }

    private float getStepSize(int stepMode) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        if (stepMode == 1) {
            // if stepSize mode 1, 1step = 2dp
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        } else { // stepSize mode 0
            // if stepSize mode 0, 1step = 4dp
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // The appearance's size is read back in pixels and rescaled, so a style applied later
        // keeps the user's scale.
        super.setTextAppearance(context, resId);

        if (autoScale) {
            float size = getTextSize();
            if (size != 0) {
                applyScaledTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (autoScale) {
            // In auto-scale mode a size of 0 is ignored and the current size stays.
            if (size != 0) {
                applyScaledTextSize(unit, size);
            }
        } else {
            super.setTextSize(unit, size);
        }
    }

    @Override
    public void setTextSize(float size) {
        if (autoScale) {
            if (size != 0) {
                applyScaledTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        } else {
            super.setTextSize(size);
        }
    }

    private void applyScaledTextSize(int unit, float size) {
        // Every caller's unit is converted to one pixel base first. For example 14sp at a scaled
        // density of 3 gives 42px; with font scale 2 and 4dp steps at density 3 (12px) the view is
        // set to 42 + 2 * 12 = 66px.
        baseTextSize = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
        float scaledTextSize = computeScaledSize(baseTextSize);

        if (scaledTextSize != getTextSize()) {
            sizeChanged = true;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
    }

    private int getFontScale() {
        int fontScale = ProviderRegistry.INSTANCE.getPreference().getAppPreference().getFontSizeScale();
        // The preference is clamped to 0..3, so at most three steps are added and negative values
        // add none.
        if (fontScale < 0) {
            fontScale = 0;
        } else if (fontScale > 3) {
            fontScale = 3;
        }

        return fontScale;
    }

    private float computeScaledSize(float size) {
        return size + getFontScale() * stepPx;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoScale) {
            // Reapplied on each attach so a preference changed while detached takes effect;
            // baseTextSize is already in pixels.
            applyScaledTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);

            Activity a = ViewUtils.getActivity(this);
            if (a instanceof ObserverRegistry) {
                ((ObserverRegistry) a).addObserver(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (autoScale) {
            // Mirrors the registration in onAttachedToWindow so the activity does not keep a
            // detached view.
            Activity a = ViewUtils.getActivity(this);
            if (a instanceof ObserverRegistry) {
                ((ObserverRegistry) a).removeObserver(this);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only IntObservable notifications with an Integer argument trigger a rescale; the
        // argument's value is not used, the scale is re-read from the preference.
        if (observable instanceof MainPageActivity.IntObservable) {
            Logger.logDebug(TAG, "[update] arg: ", o);
            if (o instanceof Integer) {
                applyScaledTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (sizeChanged) {
            if (fontSizeListener != null) {
                fontSizeListener.onFontSizeChanged();
            }
            sizeChanged = false;
        }
    }

    public void setFontSizeChangeListener(FontSizeListener listener) {
        fontSizeListener = listener;
    }

    public interface FontSizeListener {
        void onFontSizeChanged();
    }
}
