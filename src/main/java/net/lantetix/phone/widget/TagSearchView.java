/*
 * Builds the overlay's children in code and places them with one ConstraintSet that is filled in
 * as each child is added and applied at the end of initLayout. It implements EmptyStateView, so a
 * caller drives it through that interface: the title text, the list adapter, the warning page
 * state and its texts, the progress spinner, and the close and reload listeners. The background is
 * not a drawable; onDraw paints a title band, a divider line and a content band behind the
 * children.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.bar.EmptyStateView;
import net.lantetix.phone.widget.divider.SpacingDecoration;

/**
 * Overlay built in code. A title row with a close button sits above a result list, and a warning
 * page and a progress spinner are stacked over the list. The view's own visibility is the overlay's:
 * show fades it in and hide hides it.
 */
public class TagSearchView extends ConstraintLayout implements EmptyStateView {
    private TextView titleView;
    private ImageView closeButton;
    private WarningPageView warningPage;
    private RecyclerView resultList;
    private View progressView;

    /**
     * One Paint is reused for all three bands, its colour switched before each rectangle; the
     * colours are resolved once in initLayout.
     */
    private Paint dividerPaint;
    private int titleBackgroundColor;
    private int dividerColor;
    private int contentBackgroundColor;

    public TagSearchView(Context context) {
        super(context);
        initLayout(context);
    }

    public TagSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TagSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // ViewGroups skip onDraw unless this is cleared, and drawDividers depends on it. Being
        // clickable makes the overlay consume touches that would otherwise reach the views beneath
        // it.
        setWillNotDraw(false);
        setClickable(true);

        dividerPaint = new Paint();
        titleBackgroundColor = ContextCompat.getColor(context, R.color.video_player_tab_bar_background);
        dividerColor = ContextCompat.getColor(context, R.color.tag_search_divider);
        contentBackgroundColor = ContextCompat.getColor(context, R.color.player_tab_content_background);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.basic_margin_x1);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.basic_margin_x4);
        int titleHeight = context.getResources().getDimensionPixelSize(R.dimen.live_tab_height);
        ConstraintSet cs = new ConstraintSet();
        // The set is copied from this layout before any child exists and is only pushed to the
        // children by applyTo at the end, so every child has to be added with its id set before
        // that call.
        cs.clone(TagSearchView.this);

        titleView = new TextView(context);
        titleView.setId(R.id.et_tag_search_title);
        TextViewCompat.setTextAppearance(titleView, R.style.tag_search_title);
        titleView.setPadding(0, padding, 0, padding);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView);
        cs.constrainWidth(R.id.et_tag_search_title, LayoutParams.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.et_tag_search_title, titleHeight);
        cs.connect(R.id.et_tag_search_title, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs.connect(R.id.et_tag_search_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // The close button is referenced by id before it is created; the set resolves ids only
        // when it is applied.
        cs.connect(R.id.et_tag_search_title, ConstraintSet.RIGHT, R.id.et_tag_search_close_btn, ConstraintSet.LEFT);
        cs.setMargin(R.id.et_tag_search_title, ConstraintSet.START, margin);

        closeButton = new ImageView(context);
        closeButton.setId(R.id.et_tag_search_close_btn);
        closeButton.setImageResource(R.drawable.ic_clear_gray);
        addView(closeButton);
        // Both sizes are 0dp: top and bottom are pinned inside the title row with padding, and the
        // 1:1 ratio turns that height into the width. For a 48px title with 8px padding the button
        // is a 32px square at the right edge.
        cs.constrainWidth(R.id.et_tag_search_close_btn, LayoutParams.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.et_tag_search_close_btn, LayoutParams.MATCH_CONSTRAINT);
        cs.connect(R.id.et_tag_search_close_btn, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, padding);
        cs.connect(R.id.et_tag_search_close_btn, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs.connect(R.id.et_tag_search_close_btn, ConstraintSet.BOTTOM, R.id.et_tag_search_title, ConstraintSet.BOTTOM, padding);
        cs.setMargin(R.id.et_tag_search_close_btn, ConstraintSet.END, padding);
        cs.setDimensionRatio(R.id.et_tag_search_close_btn, "1:1");

        resultList = new RecyclerView(context);
        resultList.setId(R.id.et_tag_search_list);
        setupList(context, resultList);
        addView(resultList);
        // The list fills everything from the title's bottom edge to the bottom of this view.
        cs.constrainWidth(R.id.et_tag_search_list, LayoutParams.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.et_tag_search_list, LayoutParams.MATCH_CONSTRAINT);
        cs.connect(R.id.et_tag_search_list, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs.connect(R.id.et_tag_search_list, ConstraintSet.TOP, R.id.et_tag_search_title, ConstraintSet.BOTTOM);
        cs.connect(R.id.et_tag_search_list, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs.connect(R.id.et_tag_search_list, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // The warning page covers the same area as the list and starts INVISIBLE. setWarningPageState
        // switches it.
        warningPage = new WarningPageView(context);
        warningPage.setId(R.id.warning_page);
        warningPage.setVisibility(View.INVISIBLE);
        // An opaque background lets the page hide the list it covers.
        warningPage.setBackgroundColor(ContextCompat.getColor(context, R.color.player_tab_content_background));
        cs.constrainWidth(R.id.warning_page, LayoutParams.MATCH_CONSTRAINT);
        cs.constrainHeight(R.id.warning_page, LayoutParams.MATCH_CONSTRAINT);
        cs.connect(R.id.warning_page, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs.connect(R.id.warning_page, ConstraintSet.TOP, R.id.et_tag_search_title, ConstraintSet.BOTTOM);
        cs.connect(R.id.warning_page, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs.connect(R.id.warning_page, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Added after the list, so it draws above it.
        addView(warningPage);

        // Passing this as root attaches the inflated layout here and returns this view, so the
        // spinner has to be found by id afterwards.
        progressView = inflate(context, R.layout.progress_loading_large, TagSearchView.this).findViewById(R.id.pager_progressBar);
        progressView.setVisibility(View.INVISIBLE);
        cs.constrainWidth(R.id.pager_progressBar, LayoutParams.WRAP_CONTENT);
        cs.constrainHeight(R.id.pager_progressBar, LayoutParams.WRAP_CONTENT);
        // Pinned on all four sides with wrap_content size, the spinner is centred over the whole
        // view, title row included.
        cs.connect(R.id.pager_progressBar, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        cs.connect(R.id.pager_progressBar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.pager_progressBar, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        cs.connect(R.id.pager_progressBar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        cs.applyTo(TagSearchView.this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the bands before super.onDraw, and before children are dispatched, keeps them
        // behind all content.
        drawDividers(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void show(boolean value) {
        // An already visible overlay is left alone, so a repeated call does not restart the fade.
        if(getVisibility() == View.VISIBLE) return;

        if(value) {
            // value selects a 400ms decelerating fade from transparent to opaque; false shows the
            // view at once.
            AlphaAnimation alpha = new AlphaAnimation(.0f, 1.0f);
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(400);
            set.addAnimation(alpha);
            startAnimation(set);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide(boolean value) {
        if(getVisibility() != View.VISIBLE) return;
        // Stops a running show fade before the exit animation starts.
        clearAnimation();

        if(value) {
            AlphaAnimation alpha = new AlphaAnimation(1.0f, .0f);
            // The exit slides the view down by its own measured height while fading out, and
            // visibility becomes GONE right after it starts.
            TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, getMeasuredHeight());
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(400);
            set.addAnimation(translate);
            set.addAnimation(alpha);
            startAnimation(set);
        }
        setVisibility(View.GONE);
    }

    @Override
    public void setSearchTag(CharSequence tag) {
        // The tag is the format argument of the title string resource.
        String result = getResources().getString(R.string.tag_search_title, tag);
        titleView.setText(result);
    }

    @Override
    public void setWarningPageState(int state) {
        // 1 hides the page, 2 shows its Empty state, 3 its Reload state; any other value leaves
        // the page as it is.
        switch(state) {
            case 1: warningPage.setVisibility(View.GONE); break;
            case 2:
                warningPage.setVisibility(View.VISIBLE);
                warningPage.showPage(WarningPageView.PageState.Empty);
                break;
            case 3:
                warningPage.setVisibility(View.VISIBLE);
                warningPage.showPage(WarningPageView.PageState.Reload);
                break;
        }
    }

    @Override
    public void setListAdapter(RecyclerView.Adapter adapter) {
        resultList.setAdapter(adapter);
    }

    @Override
    public void setEmptyText(int resId) {
        // The Empty page is given 0 as button text, while the Reload page gets the reload label
        // and the listener from setReloadButtonClickListener.
        warningPage.putPageResources(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic, resId, 0);
    }

    @Override
    public void setErrorText(int resId) {
        warningPage.putPageResources(WarningPageView.PageState.Reload, R.drawable.ic_error_pic, resId, R.string.dlg_btn_reload);
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    @Override
    public void setReloadButtonClickListener(WarningPageView.OnButtonClickListener listener) {
        warningPage.setButtonClickListener(listener);
    }

    @Override
    public void close() {
        // Goes through the button so closing by code runs the same listener as a tap; with no
        // listener set nothing happens.
        closeButton.callOnClick();
    }

    @Override
    public void setProgressVisible(boolean value) {
        // Hidden as INVISIBLE, matching the spinner's starting state in initLayout.
        int i = value ? View.VISIBLE : View.INVISIBLE;
        // It returns early when the visibility already matches.
        if(i == progressView.getVisibility()) return;
        progressView.setVisibility(i);
    }

    private void setupList(Context context, RecyclerView list) {
        SpacingDecoration spacing = new SpacingDecoration();
        // Items are stacked vertically with list_item_spacing between them and the item_divider
        // colour passed to the decoration.
        spacing.setSpacing(getResources().getDimensionPixelSize(R.dimen.list_item_spacing));
        spacing.setDivider(ContextCompat.getColor(context, R.color.item_divider));
        list.addItemDecoration(spacing);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    private void drawDividers(Canvas canvas) {
        Context context = ViewUtils.getContext(TagSearchView.this);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int titleHeight = titleView.getMeasuredHeight();
        int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.tag_search_divider);
        // The divider takes the last pixels of the title row. With a 48px title and 1px divider
        // the title band covers 0 to 47, the divider 47 to 48 and the content band 48 to the
        // bottom.
        float y = titleHeight - dividerHeight;

        dividerPaint.setColor(titleBackgroundColor);
        canvas.drawRect(0, 0, width, y, dividerPaint);

        dividerPaint.setColor(dividerColor);
        canvas.drawRect(0, y, width, y + dividerHeight, dividerPaint);

        dividerPaint.setColor(contentBackgroundColor);
        canvas.drawRect(0, y + dividerHeight, width, height, dividerPaint);
    }
}
