/*
 * Builds a footer of three equal buttons, bookmark, comment and share, in a horizontal row, with a
 * shadow strip laid over the row's top edge. The three parallel arrays give each button its id,
 * icon and label by position, and the FooterButton ordinal is used as the child index into the
 * row, so the enum order, the array order and the row order must match. Every button reports
 * clicks to one OnButtonClickListener with the pressed view, and the setters restyle a button
 * found by that index.
 */
package net.lantetix.phone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.CommonUtils;

public class WebFooterBar extends RelativeLayout implements View.OnClickListener {

    public enum FooterButton {
        BOOKMARK,
        COMMENT,
        SHARE,
    }

    public interface OnButtonClickListener {
        void onButtonClick(View button);
    }

    /**
     * Position i in each array describes the same button; adding a button means extending all
     * three arrays and FooterButton together.
     */
    private final int[] buttonIds = {
            R.id.et_web_btn_bookmark,
            R.id.et_web_btn_comment,
            R.id.et_web_btn_share,
    };
    private final int[] buttonIcons = {
            R.drawable.btn_footer_star_rest,
            R.drawable.btn_footer_message_rest,
            R.drawable.btn_footer_share_rest,
    };
    private final int[] buttonLabels = {
            R.string.footer_button_bookmark,
            R.string.footer_button_comment,
            R.string.footer_button_share,
    };

    private int barHeight;
    private LinearLayout buttonContainer;
    private OnButtonClickListener onButtonClickListener;

    public WebFooterBar(Context context) {
        super(context);
        init(context);
    }

    public WebFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebFooterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public WebFooterBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);

        Resources res = context.getResources();
        // The row is given this exact height; the divider size uses getDimensionPixelSize, which
        // rounds and keeps a nonzero size at least one pixel.
        barHeight = res.getDimensionPixelOffset(R.dimen.footer_height);
        final int dividerHeight = res.getDimensionPixelSize(R.dimen.item_divider);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        buttonContainer = new LinearLayout(context);
        buttonContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.footer_bar_background));
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setId(R.id.et_web_footer);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        addView(buttonContainer, containerParams);

        for (int i = 0, count = buttonIds.length; i < count; ++i) {
            // Inflated without a parent, so the layout's own root params are ignored and replaced
            // by buttonParams.
            ConstraintLayout buttonView = (ConstraintLayout) inflater.inflate(R.layout.footer_button, null);
            buttonView.setId(buttonIds[i]);

            ImageView buttonImage = (ImageView) buttonView.findViewById(R.id.button_image);
            buttonImage.setImageResource(buttonIcons[i]);

            TextView buttonText = (TextView) buttonView.findViewById(R.id.button_text);
            buttonText.setText(buttonLabels[i]);

            TextView buttonCount = (TextView) buttonView.findViewById(R.id.button_comment_count);
            // The count badge starts hidden on every button; only setCommentCount shows it, and
            // only on the comment button.
            buttonCount.setVisibility(INVISIBLE);

            buttonView.setOnClickListener(this);
            // Equal weight 1.0 on each child splits the row evenly between the three buttons.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            buttonContainer.addView(buttonView, buttonParams);
        }

        View shadow = new View(context);
        shadow.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_shortcut_shadow));
        LayoutParams shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        // Added after the row, the shadow draws over the row's top edge, dividerHeight tall.
        shadowParams.addRule(ALIGN_TOP, R.id.et_web_footer);
        addView(shadow, shadowParams);
    }

    @Override
    public void onClick(View v) {
        if (onButtonClickListener != null) {
            // The listener receives the button view itself; its id from buttonIds tells which one
            // was pressed.
            onButtonClickListener.onButtonClick(v);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    public void setBookmark(boolean value) {
        // getChildAt returns null for an index past the row, which the checks below turn into a
        // no-op.
        View buttonView = buttonContainer.getChildAt(FooterButton.BOOKMARK.ordinal());
        if (buttonView == null) return;
        ImageView buttonImage = (ImageView) buttonView.findViewById(R.id.button_image);
        if (buttonImage == null) return;
        buttonImage.setImageResource(value ? R.drawable.btn_footer_stared_selected : R.drawable.btn_footer_star_rest);
    }

    public void setCommentCount(int value) {
        View buttonView = buttonContainer.getChildAt(FooterButton.COMMENT.ordinal());
        if (buttonView == null) return;
        TextView buttonCount = (TextView) buttonView.findViewById(R.id.button_comment_count);
        if (buttonCount == null) return;
        // Zero or negative counts hide the badge, and INVISIBLE keeps its space so the button
        // layout does not shift; positive counts are formatted by CommonUtils.formatBadge.
        if (value > 0) {
            buttonCount.setText(CommonUtils.formatBadge(value));
            buttonCount.setVisibility(VISIBLE);
        } else {
            buttonCount.setVisibility(INVISIBLE);
        }
    }

    public void setButtonEnabled(FooterButton button, boolean value) {
        applyEnabled(buttonContainer.getChildAt(button.ordinal()), value);
    }

    public void setButtonsEnabled(boolean value) {
        for (int i = 0, count = buttonContainer.getChildCount(); i < count; ++i) {
            applyEnabled(buttonContainer.getChildAt(i), value);
        }
    }

    private void applyEnabled(View buttonView, boolean value) {
        if (buttonView == null) return;
        TextView buttonText = (TextView) buttonView.findViewById(R.id.button_text);
        // The label's enabled state is changed first so getCurrentTextColor returns the colour for
        // the new state, and the icon is tinted with that colour to match the text.
        buttonText.setEnabled(value);
        ImageView buttonImage = (ImageView) buttonView.findViewById(R.id.button_image);
        buttonImage.setEnabled(value);
        buttonImage.setColorFilter(buttonText.getCurrentTextColor());
        // The button view itself is disabled last, so a disabled button stops delivering clicks to
        // onClick.
        buttonView.setEnabled(value);
    }
}
