/*
 * A bottom-sheet sticker picker. It builds a tab pager with a recent-stickers tab first and one
 * tab per sticker pack after it, and each tab shows a four-column grid. setRecentStickers must be
 * called before the dialog is created, because building the tabs and the pager's initial selection
 * both read the history. A pack list is optional. Tapping a sticker in a grid passes its key to
 * the selection listener, records it in the history and closes the dialog. The dialog also closes
 * on pause and on any configuration change, so it is never rebuilt for a new size.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import io.privobex.android.sdk.messaging.ChatTag;
import io.privobex.android.sdk.messaging.ui.MessageViews;
import io.privobex.android.sdk.messaging.ui.sticker.panel.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lantetix.ETStarCN.R;

public class StickerPicDialogFragment extends ViewPagerBottomSheetDialogFragment implements
        OnItemClickListener {

    /**
     * Receives the key of the tapped sticker, taken from the grid adapter's getKey at the tapped
     * position.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(String tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(final RecyclerView.ViewHolder vh, final View view, final int position) {
        // Only handles views whose direct parent is a RecyclerView. Any such click, including on a
        // words item, reaches dismiss().
        if (!(view.getParent() instanceof RecyclerView)) {
            return;
        }
        final RecyclerView parent = (RecyclerView) view.getParent();
        // Only sticker grid items notify the listener and add to history; a tap on a words item
        // just closes the dialog.
        if (vh instanceof StickerGridAdapter.StickerViewHolder) {
            final StickerGridAdapter adapter = (StickerGridAdapter) parent.getAdapter();
            final String tag = adapter.getKey(position);
            // The listener is optional, but the history is not, because addHistory runs whether or
            // not a listener is set.
            if (stickerListener != null) {
                stickerListener.onStickerSelected(tag);
            }

            recentStickers.addHistory(tag);

        } else if (vh instanceof StickerWordsAdapter.WordsViewHolder) {
        }

        dismiss();
    }

    private OnStickerSelectedListener stickerListener;

    public void setOnStickerSelectedListener(final OnStickerSelectedListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    private StickerHistory recentStickers;

    public void setRecentStickers(final StickerHistory recentStickers) {
        this.recentStickers = recentStickers;
    }

    /**
     * May stay null, in which case only the recent tab is built.
     */
    private List<ChatTag> packs;

    public void setPacks(final List<ChatTag> packs) {
        this.packs = packs;
    }

    private StickerPicPager pager;

    private int gridItemPadding;
    private int recyclerPadding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final View rootView = View.inflate(getContext(), R.layout.sticker_dialog, null);
        // The content view must be attached first, because the behavior is read from the layout
        // params of the parent that setContentView gives rootView.
        dialog.setContentView(rootView);

        // init padding
        gridItemPadding = (int) getResources().getDimension(R.dimen.sticker_pic_tabpager_grid_item_padding);

        pager = (StickerPicPager) MessageViews.findView(rootView, R.id.stickerTabPager);
        final ViewPagerBottomSheetBehavior from =
                (ViewPagerBottomSheetBehavior) ((CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams()).getBehavior();

        // set behavior
        from.setHideable(false);

        // In landscape the sheet peeks at the full screen height; in portrait the pager is fixed
        // at half the height, for example 960 px on a 1920 px tall screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            from.setPeekHeight(screenHeight());
        } else {
            pager.getLayoutParams().height = screenHeight() / 2;
        }

        BottomSheetUtils.setupViewPager(pager.getViewPager());

        // Tabs are added only after the pager height and behavior are configured.
        initTabs();

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The height set in onCreateDialog() fits only the orientation at creation time. A configuration change
        // calls dismiss() instead of recomputing it.
        super.onConfigurationChanged(newConfig);
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    /**
     * Each tab page is a masked, empty-aware grid of four columns. setEmptyView comes after
     * setAdapter so that the first visibility check sees the adapter, and setMasks comes after
     * setAdapter so the scroll listener is added to the finished list.
     */
    private View createTabView(final RecyclerView.Adapter adapter, final String emptyText) {
        final View pagerView = View.inflate(getContext(),
                R.layout.sticker_recyclerview, null);
        RecyclerViewMaskSupport recyclerView =
                (RecyclerViewMaskSupport) MessageViews.findView(pagerView, R.id.recyclerView);
        pagerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setBackgroundResource(R.drawable.sticker_pic_tab_pager_bg);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setPadding(recyclerPadding, recyclerPadding, recyclerPadding, recyclerPadding);
        recyclerView.setAdapter(adapter);
        recyclerView.setMasks((ImageView) MessageViews.findView(pagerView, R.id.topMask),
                (ImageView) MessageViews.findView(pagerView, R.id.bottomMask));

        final TextView emptyTextView = (TextView) MessageViews.findView(pagerView, R.id.emptyText);
        emptyTextView.setText(emptyText);
        recyclerView.setEmptyView(emptyTextView);

        return pagerView;
    }

    /**
     * The grid order follows the map's iteration order, so the kind of map decides how stickers
     * are laid out.
     */
    private List<String> keysOf(Map<String, String> data) {
        final List<String> keys = new ArrayList<>();
        for (final Map.Entry<String, String> stringStringEntry : data.entrySet()) {
            keys.add(stringStringEntry.getKey());
        }
        return keys;
    }

    /**
     * The order sets tab indexes: the recent tab is index 0 and packs start at index 1. The recent
     * tab is selected when the history has entries, and otherwise the first pack.
     */
    private void initTabs() {
        addLoadingView();
        addRecentTab();
        addPackTabs();

        pager.selectTab(recentStickers.getHistorySize() > 0 ? 0 : 1);
    }

    private void addPackTabs() {
        if (packs != null) {
            for (final ChatTag pack : packs) {
                // The pack's properties map serves both as the key-to-source mapping and, through
                // keysOf, as the key order.
                final RecyclerView.Adapter adapter = new StickerGridAdapter(getContext(), pack.properties,
                        keysOf(pack.properties), gridItemPadding, 4, this);
                final View contentView = createTabView(adapter, "");
                // The pack name goes to the pager as the path of the tab icon; the default sticker
                // shows until that image loads.
                pager.addPackTab(pack.name, R.drawable.sticker_default, contentView);
            }
        }
    }

    private void addRecentTab() {
        // init sticker history
        final StickerGridAdapter adapter = new StickerGridAdapter(getContext(),
                recentStickers.getHistoryMapping(), recentStickers.getHistoryKeys(),
                gridItemPadding, 4, this);
        final View pagerView = createTabView(adapter, getResources().getString(R.string.recent_stickers));
        // Registers the adapter's listener with the history, so later history changes can reach
        // this grid while the dialog is open.
        recentStickers.setListener(adapter.getListener());

        // add tab
        Drawable recent = MessageViews.loadDrawable(getContext(), R.drawable.ic_history_stickers);
        final Drawable.ConstantState constantState = recent.getConstantState();
        if (constantState != null) {
            // A new drawable from the constant state, followed by mutate, gives a private copy, so
            // tinting it does not change the shared resource drawable used elsewhere.
            recent = constantState.newDrawable();
        }

        Drawable wrapped = DrawableCompat.wrap(recent).mutate();
        DrawableCompat.setTintList(wrapped, ThemeColors.createColorStateList(getContext(),
                android.R.attr.textColorSecondary));
        ImageView recentIcon = new ImageView(getActivity());
        int recentSize = getResources().getDimensionPixelSize(R.dimen.sticker_history_tab_size);
        recentIcon.setLayoutParams(new LinearLayout.LayoutParams(recentSize, recentSize));
        recentIcon.setImageDrawable(wrapped);
        pager.addTabWithCustomView(recentIcon, pagerView);
    }

    private void addLoadingView() {
        final RelativeLayout loaderView = (RelativeLayout) View.inflate(getContext(), R.layout.loading, null);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placed over the pager's view pager area through its id, and kept GONE until something
        // shows it.
        lp.addRule(RelativeLayout.ALIGN_TOP, pager.getViewPagerId());
        loaderView.setLayoutParams(lp);
        loaderView.setVisibility(View.GONE);
        pager.addView(loaderView);
    }

    private int screenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        // The full display height in pixels, taken from the default display's metrics.
        return metrics.heightPixels;
    }
}
