package net.lantetix.phone.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;

/**
 * Row of equal-width buttons at the bottom of the navigation drawer. A click listener set on the
 * bar goes to every button, so the listener tells them apart by the clicked view's id.
 */
public class DrawerFooterBar extends LinearLayout {

    /**
     * Buttons in layout order; the ordinal is the child index.
     */
    public enum ButtonPosition {
        BOOKMARK,
        SETTING,
        FB_FANS,
    }

    /**
     * These three arrays run in parallel and must follow ButtonPosition order.
     */
    private final int[] buttonIds = {
            R.id.et_drawer_footer_btn_bookmark,
            R.id.et_drawer_footer_btn_setting,
            R.id.et_drawer_footer_btn_fb_fans,
    };
    private final int[] buttonIcons = {
            R.drawable.btn_footer_star_rest,
            R.drawable.btn_drawer_footer_setting,
            R.drawable.btn_drawer_footer_fb_fans,
    };
    private final int[] buttonLabels = {
            R.string.footer_button_bookmark,
            R.string.drawer_footer_setting,
            R.string.generic_settings_fans,
    };

    public DrawerFooterBar(Context context) {
        super(context);
        init(context);
    }

    public DrawerFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerFooterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.footer_bar_background));
        int barHeight = context.getResources().getDimensionPixelOffset(R.dimen.footer_height);
        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < buttonIds.length; ++i) {
            ConstraintLayout buttonView = (ConstraintLayout) inflater.inflate(R.layout.footer_button, this, false);
            buttonView.setId(buttonIds[i]);

            ImageView buttonImage = (ImageView) buttonView.findViewById(R.id.button_image);
            buttonImage.setImageResource(buttonIcons[i]);

            TextView buttonText = (TextView) buttonView.findViewById(R.id.button_text);
            buttonText.setText(buttonLabels[i]);

            // The badge view serves as the red dot; it stays hidden until setRedDotVisible.
            TextView redDot = (TextView) buttonView.findViewById(R.id.button_comment_count);
            redDot.setBackgroundResource(R.drawable.new_hint_dot);
            redDot.setVisibility(INVISIBLE);

            addView(buttonView, new LayoutParams(0, barHeight, 1.0f));
        }
    }

    /**
     * Sets the listener on every button instead of on the bar.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    public void showButton(ButtonPosition position) {
        getChildAt(position.ordinal()).setVisibility(VISIBLE);
    }

    public void hideButton(ButtonPosition position) {
        getChildAt(position.ordinal()).setVisibility(GONE);
    }

    public void setRedDotVisible(ButtonPosition position, boolean visible) {
        View redDot = getChildAt(position.ordinal()).findViewById(R.id.button_comment_count);
        redDot.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
