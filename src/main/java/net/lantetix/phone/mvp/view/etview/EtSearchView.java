/*
 * Restyles the inner parts of a support-library SearchView right after construction: the input
 * frame's background and margins, the close button image, a resized and tinted search icon, and
 * the query text color. Every constructor calls initUI, so views built in code and views inflated
 * from XML look the same. The inner views are found by the SearchView's own ids, so initUI relies
 * on the superclass having built its children during super().
 */
package net.lantetix.phone.mvp.view.etview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yalantis.ucrop.R;

/**
 * EtSearchView is an extension of SearchView with Android support library.
 */
public class EtSearchView extends SearchView {

    public EtSearchView(Context context) {
        super(context);
        initUI();
    }

    public EtSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public EtSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    /**
     * Must run after the superclass constructor; any child it looks up that is not found would
     * leave a null reference here.
     */
    private void initUI(){
        LinearLayout inputFrame = findViewById(R.id.search_edit_frame);
        Drawable inputFrameBackground = ContextCompat.getDrawable(getContext(), net.lantetix.ETStarCN.R.drawable.bg_search_view);
        inputFrame.setBackground(inputFrameBackground);

        ImageView closeButton = findViewById(R.id.search_close_btn);
        closeButton.setImageResource(net.lantetix.ETStarCN.R.drawable.ic_clear_white);

        // scale the search icon to a fixed size
        Bitmap unknownIcon = BitmapFactory.decodeResource(getResources(), net.lantetix.ETStarCN.R.drawable.ic_shortcut_unknown);
        // The decoded bitmap becomes a square with basic_margin_x5 pixels on each side, with
        // filtering enabled.
        int iconSize = getResources().getDimensionPixelSize(net.lantetix.ETStarCN.R.dimen.basic_margin_x5);
        unknownIcon = Bitmap.createScaledBitmap(unknownIcon, iconSize, iconSize, true);

        ImageView leftIcon = findViewById(R.id.search_mag_icon);
        leftIcon.setImageBitmap(unknownIcon);
        // The color filter replaces the drawable's own colors with search_input_icon.
        leftIcon.setColorFilter(ContextCompat.getColor(getContext(), net.lantetix.ETStarCN.R.color.search_input_icon));

        SearchView.SearchAutoComplete textView = findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(getContext(), net.lantetix.ETStarCN.R.color.common_w1));

        // The cast requires the input frame's parent to use LinearLayout params. These params are
        // edited in place, and the top and bottom margins both use search_view_top_margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)inputFrame.getLayoutParams();
        layoutParams.topMargin = this.getContext().getResources().getDimensionPixelSize(net.lantetix.ETStarCN.R.dimen.search_view_top_margin);
        layoutParams.bottomMargin = this.getContext().getResources().getDimensionPixelSize(net.lantetix.ETStarCN.R.dimen.search_view_top_margin);
        layoutParams.rightMargin = this.getContext().getResources().getDimensionPixelSize(net.lantetix.ETStarCN.R.dimen.search_view_right_margin);
    }
}
