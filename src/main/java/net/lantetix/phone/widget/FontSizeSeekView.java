/*
 * Offers a four-step font size picker: a SeekBar from 0 to 90 that snaps to multiples of 30, with
 * tick marks and labels drawn over it by this layout. Progress maps to a step index from 0 to 3 by
 * rounding, and that index is what the SeekSizeChangeListener receives when the user releases the
 * thumb. syncProgressFromSettings reads the stored font size scale from the preference provider
 * and moves the bar to the matching step. Labels come from the font_scale string array and are
 * colored to mark the selected step.
 */
package net.lantetix.phone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

public class FontSizeSeekView extends RelativeLayout {

    private SeekBar seekBar;
    private Paint paint = new Paint();
    private String[] fontScaleLabels;
    private int selectedColor;
    private int normalColor;
    private float bottomMargin;
    private int textSize;
    private float tickWidth;
    private float tickHeight;
    private SeekSizeChangeListener seekSizeListener;
    private IEtPreference settingsProvider;
    private int horizontalPadding;
    private int touchExtendBottom;

    public FontSizeSeekView(Context context) {
        super(context);
        init(context);
    }

    public FontSizeSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontSizeSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public FontSizeSeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        settingsProvider = ProviderRegistry.INSTANCE.getPreference();
        Resources resources = getResources();
        fontScaleLabels = resources.getStringArray(R.array.font_scale);
        inflate(context, R.layout.layout_font_size_seek_view, this);
        seekBar = (SeekBar) findViewById(R.id.font_size_seek_bar);
        // A max of 90 gives three gaps of 30 between the four steps, which progressToIndex and
        // indexToProgress convert.
        seekBar.setMax(90);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        horizontalPadding = resources.getDimensionPixelOffset(R.dimen.font_seek_view_padding_left_right);
        touchExtendBottom = resources.getDimensionPixelOffset(R.dimen.font_seek_bar_extend_bottom_touch_area);
        selectedColor = android.support.v4.content.ContextCompat.getColor(context, R.color.common_w1);
        normalColor = android.support.v4.content.ContextCompat.getColor(context, R.color.font_settings_progress_bar);
        bottomMargin = resources.getDimension(R.dimen.font_seek_bar_margin_bottom);
        textSize = resources.getDimensionPixelOffset(R.dimen.font_seek_view_text_size);
        DisplayMetrics dm = resources.getDisplayMetrics();
        tickWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        tickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        // Layouts skip onDraw by default, and without this the ticks and labels would never be
        // drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = seekBar.getLeft() + horizontalPadding;
        int endX = seekBar.getRight() - horizontalPadding;
        int top = seekBar.getTop();
        // Raises the bottom by the extra touch area so the ticks center on the visible track
        // rather than on the enlarged hit area.
        int bottom = seekBar.getBottom() - touchExtendBottom;
        float x = startX;
        float y = (top + bottom)/2;
        // Divides as integers before widening to float. A 300 px span gives 100, placing the ticks
        // at startX, +100, +200 and +300.
        float ticks = (endX - startX)/3;
        // drawText positions text by its baseline, so the labels sit below the track by the margin
        // plus the text size.
        float labelY = bottom + bottomMargin + textSize;
        // Draw a tick and its label for each of the four steps
        int selectIndex = progressToIndex(seekBar.getProgress());
        // font_scale must hold at least four labels, since entries 0 to 3 are indexed.
        for (int i=0;i<=3;i++) {
            paint.setColor(normalColor);
            // Each tick is a tickWidth by tickHeight rectangle centered on x, y and always drawn
            // in the normal color. Only the label shows the selection.
            int leftX = (int) (x-tickWidth/2);
            int topY = (int) (y-tickHeight/2);
            int rightX = (int) (x+tickWidth/2);
            int bottomY = (int) (y+tickHeight/2);
            Rect r = new Rect(leftX, topY, rightX, bottomY);
            canvas.drawRect(r, paint);
            int color = (i == selectIndex)? selectedColor : normalColor;
            paint.setColor(color);
            paint.setTextSize(textSize);
            // Centers the label under its tick by shifting it left by half its measured width.
            float labelX = x - paint.measureText(fontScaleLabels[i])/2;
            canvas.drawText(fontScaleLabels[i], labelX, labelY, paint);
            x += ticks;
        }
    }

    public void setSeekSizeChangeListener(SeekSizeChangeListener listener) {
        seekSizeListener = listener;
    }

    public void syncProgressFromSettings() {
        int fontSize = settingsProvider.getAppPreference().getFontSizeScale();
        // Treats the stored scale as a step index from 0 to 3, so index 2 moves the bar to 60.
        seekBar.setProgress(indexToProgress(fontSize));
    }

    // Rounds the progress to the nearest step of 30
    private int progressToIndex(int progress) {
        // Remainders above 15 round up and exactly 15 rounds down: 45 gives 1, 46 gives 2 and 90
        // gives 3.
        return progress /30 + ((progress %30>15)?1:0);
    }

    private int indexToProgress(int index) {
        return index * 30;
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            int index = progressToIndex(progress);
            // Snaps a released thumb to its nearest step, so 50 becomes 60, and leaves values
            // already on a step untouched.
            if (progress%30!=0) {
                seekBar.setProgress(indexToProgress(index));
            }
            // Redraws so the selected label color follows the new step.
            invalidate();
            if (seekSizeListener != null) {
                // Reports the step index from 0 to 3, not the raw progress, and fires even when
                // the step did not change.
                seekSizeListener.onSizeChanged(index);
            }
        }
    };

    @SuppressWarnings("SameReturnValue")
    public interface SeekSizeChangeListener {
        void onSizeChanged(int size);
    }

}
