/*
 * Lays out text tags as BaseTextView children, reuses removed tag views from a scrap list, and
 * limits how many tags are kept. addTagAt takes a view from the scrap list or builds a new styled
 * one, inserts it, then trimExcessTags removes and recycles children from the end until at most
 * maxCount remain. removeTag recycles the first child whose text equals the given tag. Each tag
 * view routes its clicks through onClick to the TagClickListener with the tag's text.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.ResourceIds;
import net.lantetix.phone.util.ViewUtils;

public class ProgramTagLayout extends HorizontalLineBreakLayout implements View.OnClickListener {

    public interface TagClickListener {
        void onTagClick(CharSequence tag);
    }

    private int tagTextAppearance;
    private int tagMinHeight;
    private int tagBackground;
    private boolean rippleEnabled;
    private int tagHorizontalPadding;
    private int maxCount = Integer.MAX_VALUE;
    private TagClickListener tagClickListener;

    private ArrayList<BaseTextView> scrapViews;
    /**
     * Only the initial capacity of scrapViews; recycleView bounds the list by maxCount instead.
     */
    private final int scrapCapacity = 3;

    public ProgramTagLayout(Context context) {
        this(context, null);
    }

    public ProgramTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position in the styleable array: 0 text appearance, 1 background,
        // 2 max count, 3 min height, 4 ripple, and the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.ProgramTagLayout);
        tagTextAppearance = a.getResourceId(0, 0);
        tagMinHeight = a.getDimensionPixelSize(3, 0);
        tagBackground = a.getResourceId(1, 0);
        rippleEnabled = a.getBoolean(4, true);
        maxCount = a.getInt(2, Integer.MAX_VALUE);
        a.recycle();

        tagHorizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.basic_margin_x2);
        scrapViews = new ArrayList<>(scrapCapacity);
    }

    public void setTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    public void setMaxCount(int value) {
        // Existing tags are not trimmed here; the new limit applies on the next addTagAt.
        maxCount = value;
    }

    public boolean addTag(String tag) {
        // An index of -1 appends the tag after the existing ones.
        return addTagAt(tag, -1);
    }

    public boolean addTagAt(String tag, int index) {
        // Null or empty text is rejected and nothing is added.
        if(TextUtils.isEmpty(tag)) return false;

        BaseTextView view = getScrapView();
        if(view == null) {
            view = getView();
        }
        view.setText(tag);
        addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        trimExcessTags();
        return true;
    }

    public boolean removeTag(String tag) {
        final int count = getTagCount();
        // Every child is treated as a tag view; only the first match is removed, so a duplicate
        // tag stays.
        for(int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if(child != null) {
                final BaseTextView tagView = (BaseTextView) child;
                if(tagView.getText().equals(tag)) {
                    removeView(tagView);
                    recycleView(tagView);
                    return true;
                }
            }
        }
        return false;
    }

    public int getTagCount() {
        return getChildCount();
    }

    @Override
    public void onClick(View v) {
        if(tagClickListener != null) {
            tagClickListener.onTagClick(((TextView) v).getText());
        }
    }

    private BaseTextView getView() {
        final Context context = ViewUtils.getContext(this);
        BaseTextView posterView = new BaseTextView(context, rippleEnabled, 1);
        posterView.setHorizontallyScrolling(true);
        posterView.setMaxLines(1);
        posterView.setEllipsize(TextUtils.TruncateAt.END);

        if(tagTextAppearance > 0) {
            TextViewCompat.setTextAppearance(posterView, tagTextAppearance);
        }
        if(tagBackground > 0) {
            posterView.setBackgroundResource(tagBackground);
        } else {
            posterView.setBackgroundResource(R.drawable.btn_intro_tag_bg);
        }
        posterView.setMinHeight(tagMinHeight);
        posterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The tag padding is added to whatever horizontal padding the background drawable already
        // set, not in place of it.
        int horizontalPadding = tagHorizontalPadding;
        posterView.setPadding(posterView.getPaddingLeft() + horizontalPadding, posterView.getPaddingTop(),
                posterView.getPaddingRight() + horizontalPadding, posterView.getPaddingBottom());

        posterView.setOnClickListener(this);
        return posterView;
    }

    private void recycleView(BaseTextView view) {
        // A removed view is kept for reuse only while the scrap list holds fewer than maxCount
        // views; otherwise it is dropped.
        if(scrapViews.size() < maxCount) {
            scrapViews.add(view);
        }
    }

    private BaseTextView getScrapView() {
        // Takes the oldest scrap view first; null tells addTagAt to build a new one.
        return scrapViews.size() > 0 ? scrapViews.remove(0) : null;
    }

    private void trimExcessTags() {
        final int count = getTagCount();
        if(count < maxCount) return;
        // Walks from the last child down so lower indices stay valid while removing. With maxCount
        // 5 and 7 tags it removes indices 6 and 5, so inserting a new tag at index 0 drops the
        // last tag, not the new one.
        for(int i = count - 1; i >= maxCount; --i) {
            View child = getChildAt(i);
            removeView(child);
            recycleView((BaseTextView) child);
        }
    }
}
