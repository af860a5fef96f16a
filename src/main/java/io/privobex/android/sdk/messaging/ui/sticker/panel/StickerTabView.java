/*
 * A RelativeLayout with a TabLayout at the top and a ViewPager filling the space below it, whose
 * pages come from the views list given to ViewListPagerAdapter. Each add method appends the page
 * view tagged with its index, adds a matching tab, marks only the first tab's custom view
 * selected, and then notifies the adapter. Page selections are forwarded to a PageSelectedListener
 * when one is set.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;


class StickerTabView extends RelativeLayout {
    private final ArrayList<View> views = new ArrayList<>();
    /**
     * The adapter is constructed with this views list; the add methods append to it and then call
     * notifyDataSetChanged.
     */
    private final ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PageSelectedListener pageListener;

    public StickerTabView(Context context) {
        this(context, null);
    }

    public StickerTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        tabLayout = new TabLayout(context, null, R.attr.customTabLayoutStyle);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        tabLayout.setLayoutParams(layoutParams);
        // The id must be set because the ViewPager's BELOW rule refers to it.
        tabLayout.setId(R.id.tabLayout);

        viewPager = new ViewPager(context);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(BELOW, R.id.tabLayout);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setBackgroundResource(android.R.color.white);
        // Subclasses can give the pager a different id by overriding getViewPagerId.
        viewPager.setId(getViewPagerId());
        setupViewPager();

        addView(tabLayout);
        addView(viewPager);
    }

    private void setupViewPager() {
        viewPager.setAdapter(adapter);
        // Clearing comes before setupWithViewPager so that the TabLayout's own page listener,
        // registered during that call, survives alongside the one added next.
        viewPager.clearOnPageChangeListeners();
        // With autoRefresh false the TabLayout does not rebuild its tabs from the adapter when
        // pages change, so tabs added by the add methods are kept.
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }
        });
    }

    protected int getViewPagerId() {
        return R.id.tab_view_pager;
    }

    /**
     * getTabAt returns null for an out-of-range position, which makes the call a no-op.
     */
    public void selectTab(int position) {
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (null != tab) {
            tab.select();
        }
    }

    public void addTabWithIconRes(int iconRes, int labelRes, View view) {
        final Drawable drawable = ContextCompat.getDrawable(view.getContext(), iconRes);
        addTabWithIcon(drawable, labelRes, view);
    }

    public void addTabWithText(int labelRes, View view) {
        // The page index equals the current list size and is stored as the view's tag, so the tab
        // added next lines up with the page at that index.
        int index = views.size();
        view.setTag(Integer.valueOf(index));
        views.add(view);
        tabLayout.addTab(tabLayout.newTab());
        TabLayout.Tab tab = tabLayout.getTabAt(index).setCustomView(labelRes);
        // Only the tab at index 0 starts with its custom view in the selected state.
        tab.getCustomView().setSelected(index == 0);
        adapter.notifyDataSetChanged();
    }

    public void addTabWithIcon(Drawable icon, int labelRes, View view) {
        // The index is read before addTabWithText appends the view, so it names the tab that call
        // creates.
        int index = views.size();
        addTabWithText(labelRes, view);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tab.setIcon(icon);
    }

    public void addTabWithCustomView(View customView, View view) {
        int index = views.size();
        view.setTag(Integer.valueOf(index));
        views.add(view);
        tabLayout.addTab(tabLayout.newTab());
        TabLayout.Tab tab = tabLayout.getTabAt(index).setCustomView(customView);
        tab.getCustomView().setSelected(index == 0);
        adapter.notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
