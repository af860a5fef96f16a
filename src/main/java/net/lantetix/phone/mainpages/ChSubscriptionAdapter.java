/*
 * Backs a RecyclerView list of tab settings. Subscribed tabs (pinned-on-top and displayed) come
 * first, then a separator row, then hidden tabs, and each TabBean's settings type also serves as
 * its view type. setTabs installs the list and finds the separator. The two holder classes render
 * rows and route clicks: tapping a hidden row or a displayed row's remove icon calls
 * moveToDisplayed or moveToHidden, which retag the bean, reposition it and refresh
 * separatorPosition. swap reorders rows during drags, the shared editMode flag switches which
 * interactions are active, and several actions log analytics events.
 */
package net.lantetix.phone.mainpages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.TabBean;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter.BaseViewHolder;
import net.lantetix.phone.widget.divider.DataAdapter.ItemType;
import net.lantetix.phone.widget.swipe.DraggableViewHolder;
import net.lantetix.phone.widget.swipe.ItemSwapper;
import net.lantetix.phone.widget.swipe.ViewHolderListener;
import net.lantetix.phone.modules.image.ImageLoader;

public class ChSubscriptionAdapter extends BaseImageAdapter<TabBean, BaseViewHolder<TabBean>> implements ItemSwapper {

    /**
     * Index of the first separator row in items. It is set by setTabs, moveToDisplayed and
     * moveToHidden, but not by swap.
     */
    private int separatorPosition;
    private long updateTime;
    /**
     * Starts true. When false, displayed rows show a remove icon and hidden rows can be tapped to
     * add them. When true, those actions are off, and clicks on top and displayed rows go to
     * onItemClickListener instead.
     */
    private boolean editMode = true;
    private ViewHolderListener listener;
    /**
     * Source of the localized analytics action and label strings.
     */
    private IEtStringRes provider = ProviderRegistry.INSTANCE.getStringRes();

    static final String TAG = "ChSubscriptionAdapter";
    /**
     * Whether a move has been logged since the last editMode change, so swap logs the move event
     * at most once per change.
     */
    private boolean moved;
    /**
     * End-side icon shown after video tab titles; while it is null, the titles' compound drawables
     * are left untouched.
     */
    private Drawable videoIcon;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChSubscriptionAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    /**
     * Sets the tabs and records the position of the separator.
     *
     * @param tabs tabs
     */
    public void setTabs(long updateTime, ArrayList<TabBean> tabs) {
        this.updateTime = updateTime;
        items = tabs;

        // Only the first separator counts, and if none is found separatorPosition keeps its
        // previous value. Example: types [top, displayed, separator, hidden] give
        // separatorPosition 2.
        for (int i = 0; i < items.size(); i++) {
            TabBean tabBean = items.get(i);
            int tabSettingsType = tabBean.getTabSettingsType();
            if (tabSettingsType == ItemType.ITEM_TYPE_SEPARATOR.ordinal()) {
                separatorPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<TabBean> getSubscribedTabs() {
        ArrayList<TabBean> tabs = new ArrayList<>();
        if (items == null) {
            return tabs;
        }

        // Relies on the ordering: it collects the leading run of top and displayed tabs and stops
        // at the first other row, so a displayed tab placed after the separator would not be
        // returned. For [top, displayed, separator, hidden] it returns the first two.
        for (TabBean tabBean : items) {
            int tabSettingsType = tabBean.getTabSettingsType();
            if (tabSettingsType == ItemType.ITEM_TYPE_CH_ONTOP.ordinal() ||
                    tabSettingsType == ItemType.ITEM_TYPE_CH_DISPLAYED.ordinal()) {
                tabs.add(tabBean);
            } else {
                // skip the hidden tabs and separator
                break;
            }
        }
        return tabs;
    }


    public ArrayList<TabBean> getHiddenTabs() {
        ArrayList<TabBean> tabs = new ArrayList<>();
        if (items == null) {
            return tabs;
        }

        // Unlike getSubscribedTabs, this scans the whole list and keeps every hidden tab wherever
        // it sits.
        for (TabBean tabBean : items) {
            int tabSettingsType = tabBean.getTabSettingsType();
            if (tabSettingsType == ItemType.ITEM_TYPE_CH_HIDDEN.ordinal()) {
                tabs.add(tabBean);
            }
        }
        return tabs;
    }

    public void setEditMode(boolean edit) {
        // Only a real change resets moved, rebinds every row (both holders read editMode while
        // binding) and logs one event. Switching to true logs the close label; switching to false
        // logs the open label.
        if (editMode != edit) {
            editMode = edit;
            moved = false;
            notifyDataSetChanged();

            if (editMode) {
                // leave edit mode
                Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(provider.getString(R.string.ga_action_tab_settings_edit))
                        .setLabel(provider.getString(R.string.ga_label_tab_settings_edit_close))
                        .build());
            } else {
                // enter edit mode
                Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(provider.getString(R.string.ga_action_tab_settings_edit))
                        .setLabel(provider.getString(R.string.ga_label_tab_settings_edit_open))
                        .build());
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnItemChildClickListener(ViewHolderListener listener) {
        this.listener = listener;
    }

    public void setVideoIcon(Drawable videoIcon) {
        this.videoIcon = videoIcon;
    }

    public int getSeparatorPosition() {
        return separatorPosition;
    }

    /**
     * Maps the view type from getItemViewType back to an ItemType. The three tab types share one
     * item layout and ItemViewHolder, while the separator gets its own layout and holder. Any
     * other type is logged and yields null.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View viewTabItem;
        BaseViewHolder viewHolder;

        switch (ItemType.fromValue(viewType)) {
            case ITEM_TYPE_CH_ONTOP:
            case ITEM_TYPE_CH_DISPLAYED:
            case ITEM_TYPE_CH_HIDDEN:
                viewTabItem = inflater.inflate(R.layout.ch_subscription_item, parent, false);
                viewHolder = new ItemViewHolder(viewTabItem);
                break;
            case ITEM_TYPE_SEPARATOR:
                viewTabItem = inflater.inflate(R.layout.ch_subscription_separator, parent, false);
                viewHolder = new SeparatorViewHolder(viewTabItem);
                break;
            default:
                viewHolder = null;
                Logger.logError(TAG, "[onCreateViewHolder] unknown type: ", viewType);
                break;
        }

        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // The row's view type is the bean's settings type ordinal, so retagging a bean and
        // notifying the adapter is what switches its layout and behaviour. A null item maps to
        // ITEM_TYPE_UNKNOWN.
        TabBean tab = (TabBean) getItem(position);
        if (tab != null) {
            return tab.getTabSettingsType();
        }
        return ItemType.ITEM_TYPE_UNKNOWN.ordinal();
    }

    @Override
    public boolean swap(int fromPosition, int toPosition) {// implements ItemSwapper
        Logger.logDebug(TAG, "onItemMove, fromPosition: ", fromPosition, " toPosition: ", toPosition);
        // Empty lists, no-op moves and out-of-range positions return false without touching items.
        int count = getItemCount();
        if (count <= 0) {
            return false;
        }
        if (fromPosition == toPosition) {
            return false;
        }

        if (fromPosition < 0 || fromPosition >= count || toPosition < 0 || toPosition >= count) {
            return false;
        }

        // Shifts the item one slot at a time so the rows in between keep their order, which
        // matches the single notifyItemMoved below. Example: moving from 1 to 3 swaps (1,2) then
        // (2,3), so the item ends at 3 and the old items 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // Logs the move event only for the first successful swap since editMode last changed.
        if (moved == false) {
            moved = true;
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("android")
                    .setAction(provider.getString(R.string.ga_action_tab_settings_move))
                    .build());
        }

        return true;
    }

    @Override
    public void release() {
        super.release();
        // Drops the listener reference after the base class releases its own state.
        listener = null;
    }

    /**
     * Holder for top, displayed and hidden tab rows; its binding and click handling branch on the
     * current view type and on editMode.
     */
    public class ItemViewHolder extends BaseViewHolder<TabBean> implements DraggableViewHolder {

        public TextView nameView;
        public ImageView removeIcon;
        public ImageView statusIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.ch_item_text_name);
            removeIcon = (ImageView) itemView.findViewById(R.id.ch_item_image_removed);
            statusIcon = (ImageView) itemView.findViewById(R.id.ch_item_text_status);
        }

        @Override
        public void bindData(final TabBean tab) {
            final Context context = itemView.getContext();

            int viewType = getItemViewType();
            switch (ItemType.fromValue(viewType)) {
                case ITEM_TYPE_CH_ONTOP:
                    nameView.setText(tab.getTitle());
                    nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ch_subscription_highlight_item));
                    applyVideoIcon(nameView, tab);
                    applyStatusIcon(statusIcon, tab);
                    break;
                case ITEM_TYPE_CH_DISPLAYED:
                    nameView.setText(tab.getTitle());
                    nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ch_subscription_item_text));
                    applyVideoIcon(nameView, tab);
                    // With editMode true, a displayed row shows only its status tag. Otherwise it
                    // shows the remove icon and reports touches to the listener.
                    if (editMode) {
                        applyStatusIcon(statusIcon, tab);
                    } else {
                        removeIcon.setVisibility(View.VISIBLE);
                        removeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moveToHidden(tab);
                                Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                        .setCategory("android")
                                        .setAction(context.getString(R.string.ga_action_tab_settings_remove))
                                        .setLabel(tab.getTitle())
                                        .build());
                            }
                        });
                        // Tells the listener this holder was touched, then returns false so the
                        // touch still reaches the normal click and long-press handling.
                        itemView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (listener != null) {
                                    listener.onViewHolderSelected(ItemViewHolder.this);
                                }
                                return false;
                            }
                        });
                    }
                    break;
                case ITEM_TYPE_CH_HIDDEN:
                    nameView.setText(tab.getTitle());
                    nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ch_subscription_item_text));
                    applyVideoIcon(nameView, tab);
                    applyStatusIcon(statusIcon, tab);
                    break;
                case ITEM_TYPE_SEPARATOR:
                    break;
                default:
                    Logger.logError(TAG, "ItemViewHolder unknown type: ", viewType);
                    break;
            }
        }

        /**
         * Sets only the end drawable: the video icon for video tabs, and null for other tabs.
         */
        private void applyVideoIcon(TextView nameView, TabBean tab) {
            if (videoIcon != null) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, tab.isVideo() ? videoIcon : null, null);
            }
        }

        /**
         * Only ever makes the icon visible, with new taking precedence over hot; hiding it again
         * depends on onRecycled.
         */
        private void applyStatusIcon(ImageView statusIcon, TabBean tab) {
            if (tab.isNew()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_indicate_tag_new);
            } else if (tab.isHot()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_indicate_tag_hot);
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // Resets what bindData may have set so a reused holder starts blank. The touch
            // listener is cleared because only displayed rows bound with editMode false install
            // it.
            nameView.setText(null);
            removeIcon.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
            itemView.setOnTouchListener(null); // clear this listener
        }

        @Override
        public boolean onLongClick(View v) {
            final int viewType = getItemViewType();

            switch (ItemType.fromValue(viewType)) {
                case ITEM_TYPE_CH_ONTOP:
                case ITEM_TYPE_CH_DISPLAYED:
                case ITEM_TYPE_CH_HIDDEN:
                    // Long presses are forwarded only while editMode is true; returning false
                    // leaves the event unconsumed.
                    if (editMode && onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();

            int viewType = getItemViewType();
            switch (ItemType.fromValue(viewType)) {
                case ITEM_TYPE_CH_ONTOP:
                case ITEM_TYPE_CH_DISPLAYED:
                    // Top and displayed rows forward clicks only while editMode is true, and skip
                    // the click if the position no longer maps to an item.
                    if (editMode) {
                        int position = getAdapterPosition();
                        TabBean item = (TabBean) getItem(position);
                        if (item != null) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, position);
                            }
                            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction(context.getString(R.string.ga_action_tab_settings_select))
                                    .setLabel(item.getTitle())
                                    .build());
                        }
                    }
                    break;
                case ITEM_TYPE_CH_HIDDEN:
                    // Hidden rows move to the displayed group on tap, and only while editMode is
                    // false.
                    if (!editMode) {
                        int position = getAdapterPosition();
                        TabBean item = (TabBean) getItem(position);
                        if (item != null) {
                            moveToDisplayed(item);
                            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction(context.getString(R.string.ga_action_tab_settings_add))
                                    .setLabel(item.getTitle())
                                    .build());
                        }
                    }
                    break;
                default:
                    Logger.logWarn(TAG, "[onClick] unknown type: " + viewType);
                    break;
            }
        }

        @Override
        public void onStateReset() {

        }
    }

    /**
     * Removes the bean, then inserts it, retagged as displayed, directly before the separator.
     * Example: [A, B, separator, H1, H2] with H1 becomes [A, B, H1, separator, H2] and
     * separatorPosition 3. If no separator exists, the bean is only removed.
     */
    private void moveToDisplayed(TabBean tab) {

        if (getItemCount() <= 0) {
            return;
        }

        items.remove(tab);

        for (int i = 0; i < items.size(); i++) {
            TabBean tabBean = (TabBean) getItem(i);
            int tabType = tabBean.getTabSettingsType();
            if (tabType == ItemType.ITEM_TYPE_SEPARATOR.ordinal()) {
                tab.setTabSettingsType(ItemType.ITEM_TYPE_CH_DISPLAYED.ordinal());
                // insert right before the separator, which then moves one down
                items.add(i, tab);
                separatorPosition = i + 1;
                break;
            }
        }
        // A full refresh rather than a move notification, because the bean's view type changed as
        // well as its position.
        notifyDataSetChanged();
    }

    /**
     * Retags the bean as hidden, appends it at the end, then rescans for the separator, since
     * removing a row above it shifts it up. Example: [A, B, separator, H1] with A becomes [B,
     * separator, H1, A] and separatorPosition 1.
     */
    private void moveToHidden(TabBean tab) {

        if (getItemCount() <= 0) {
            return;
        }

        items.remove(tab);
        tab.setTabSettingsType(ItemType.ITEM_TYPE_CH_HIDDEN.ordinal());
        items.add(tab);
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            TabBean item = (TabBean) getItem(i);
            int tabType = item.getTabSettingsType();
            if (tabType == ItemType.ITEM_TYPE_SEPARATOR.ordinal()) {
                separatorPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holder for the separator row; its title and hint text depend on editMode, and it is rebound
     * on every editMode change.
     */
    public class SeparatorViewHolder extends BaseViewHolder<TabBean> implements DraggableViewHolder {

        private TextView titleView;
        private TextView hintView;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.label);
            hintView = (TextView) itemView.findViewById(R.id.ch_subscription_edit_hint2_text);
        }

        @Override
        public void bindData(TabBean item) {
            // With editMode true the hint is cleared; otherwise the alternative subtitle and the
            // hint are shown.
            if (editMode) {
                titleView.setText(R.string.ch_subscription_subtitle2);
                hintView.setText(null);
            } else {
                titleView.setText(R.string.ch_subscription_subtitle3);
                hintView.setText(R.string.ch_subscription_edit_hint2);
            }
        }

        @Override
        public void onStateReset() {

        }
    }
}
