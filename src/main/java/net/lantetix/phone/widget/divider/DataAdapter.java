/*
 * Provides an abstract RecyclerView adapter that keeps its rows in items and updates the view
 * through DiffUtil each time swapData receives a new list. RecyclerView's bind and recycle
 * callbacks are cast to the subclass holder type and forwarded to bindData and recycleHolder.
 * Those read each row through getItem and hand it to the holder's bindData or onBindData. The
 * adapter and each BaseViewHolder keep their own listener fields with separate setters, and
 * release clears the adapter's listeners and drops the list. BaseViewHolder registers itself as
 * its item view's click and long-click listener and leaves the handlers empty for subclasses.
 */
package net.lantetix.phone.widget.divider;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lantetix.phone.modules.adapter.AdapterDataItem;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.mvp.model.ListUpdater;
import net.lantetix.phone.util.Logger;

/**
 * 將 DiffUtil 包到 Adapter 裡面。將列表交換與儲存封裝起來。
 **/

public abstract class DataAdapter<DATA extends ListDiffModel.Identifiable, VH extends DataAdapter.BaseViewHolder>
        extends RecyclerView.Adapter {

    /**
     * Protected, so subclasses can read these listeners directly; release resets all three to
     * null.
     */
    protected OnItemClickListener onItemClickListener;
    protected OnItemChildClickListener onItemChildClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    private boolean released = false;
    /**
     * Created in the constructor with this adapter's simple class name; swapData submits each new
     * list to it and takes the DiffUtil callback from it.
     */
    private ListUpdater dataDiffer;
    private String tag = getClass().getSimpleName();
    /**
     * Null until the first swapData and again after release; swapData stores the caller's list
     * reference here.
     */
    protected List<DATA> items;

    public DataAdapter() {
        dataDiffer = new ListDiffModel(tag);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((VH) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((VH) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindData((VH) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Reports -1, not 0, while items is null; the bindData methods only bind when the count is
        // above zero, so a null list binds nothing.
        return items != null ? items.size() : -1;
    }

    public void bindData(VH holder, int position) {
        if (getItemCount() > 0) {
            DATA data = getItem(position);
            if (data != null) {
                holder.bindData(data);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void bindData(VH holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty payload list for a full rebind, and the superclass then
        // calls the two-argument onBindViewHolder, which lands in bindData(holder, position); a
        // non-empty list is a partial change and goes to the holder's onBindData.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemCount() > 0) {
                DATA data = getItem(position);
                if (data != null) {
                    holder.onBindData(data, payloads);
                }
            }
        }
    }

    public void recycleHolder(VH holder) {
        holder.onRecycled();
    }

    public final boolean isReleased() {
        return released;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<DATA> getItems() {
        return items;
    }

    /**
     * 資料更新。自動用 DiffUtil 更新資料。
     */
    public void swapData(List<DATA> newData) {
        // The logged time covers only submitting and diffing; dispatching and the field swap
        // happen after the log line.
        long start = System.currentTimeMillis();
        dataDiffer.submitList(newData);

        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(dataDiffer.getUpdateCallback());
        Logger.logDebug(tag, "[swapData] cost " + (System.currentTimeMillis() - start));

        // Sends the computed insert, remove, move and change notifications to this adapter instead
        // of a full data-set change.
        diffResult.dispatchUpdatesTo(this);

        // items is replaced only after the diff has been dispatched, so getItem keeps serving the
        // old list until this line.
        items = newData;
    }

    public DATA getItem(int position) {
        DATA data = null;
        // A negative or too-large position returns null without touching the list, and an
        // IndexOutOfBoundsException from get is swallowed and also yields null.
        if (items != null && position >= 0 && position < items.size()) {
            try {
                data = items.get(position);
            } catch (IndexOutOfBoundsException exception) {
                //if exception happened, return data = null
            }
        }
        return data;
    }

    /**
     * 終結本 Adapter。將所有東西清掉。
     */
    public void release() {
        // Nothing in the class sets released back to false.
        released = true;
        onItemClickListener = null;
        onItemLongClickListener = null;
        onItemChildClickListener = null;
        // An adapter that never had a list skips swapData(null), so releasing it dispatches no
        // diff.
        if (items != null) {
            swapData(null);
        }
    }

    /**
     * 第一種點擊事件。
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }


    /**
     * 第二種長點擊事件。
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int pos);
    }

    /**
     * 第三種點擊事件，用於項目內的子元件。
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int pos, AdapterDataItem entity);
    }

    /**
     * 儲存 Adapter 項目類型。
     */
    public enum ItemType {
        ITEM_TYPE_AD,
        ITEM_TYPE_AD_BELOW_VIDEO,
        ITEM_TYPE_SMALL_IMAGE,
        ITEM_TYPE_SMALL_VIDEO,
        ITEM_TYPE_LARGE_IMAGE,
        ITEM_TYPE_LARGE_VIDEO,
        ITEM_TYPE_BOOKMARK,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_SEPARATOR,
        ITEM_TYPE_MEMBER,
        ITEM_TYPE_CH_ONTOP,
        ITEM_TYPE_CH_DISPLAYED,
        ITEM_TYPE_CH_HIDDEN,
        ITEM_TYPE_HEADER,
        ITEM_TYPE_BANNER,
        ITEM_TYPE_COVERAGE,
        ITEM_TYPE_COVERAGE_NEWS,
        ITEM_TYPE_WEATHER,
        ITEM_TYPE_TEXT,
        ITEM_TYPE_INPUT,
        ITEM_TYPE_ICON,
        ITEM_TYPE_PICKER,
        ITEM_TYPE_CUSTOM_VIEW,
        ITEM_TYPE_TV_WALL,
        ITEM_TYPE_TV_WALL_VIDEO,
        ITEM_TYPE_LIVE_VIDEO,
        ITEM_TYPE_ALBUM,
        ITEM_TYPE_PARTICIPANT,
        ITEM_TYPE_PARTICIPANT_VOTE,
        ITEM_TYPE_UNKNOWN;

        /**
         * Maps an ordinal back to its constant, so the declaration order above is part of the
         * mapping: 0 gives ITEM_TYPE_AD, 2 gives ITEM_TYPE_SMALL_IMAGE, and -1 or any value past
         * the last ordinal gives ITEM_TYPE_UNKNOWN. Inserting or reordering constants changes what
         * stored ints mean.
         */
        public static ItemType fromValue(int value) {
            ItemType type = ITEM_TYPE_UNKNOWN;
            ItemType[] types = ItemType.values();
            if (value >= 0 && value < types.length) {
                type = types[value];
            }

            return type;
        }
    };


    //////////////////////////////////////////////////////////////////
    // Base ViewHolder
    //////////////////////////////////////////////////////////////////
    public abstract static class BaseViewHolder<DATA extends ListDiffModel.Identifiable> extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, Observer {
        private final String tag = getClass().getSimpleName();
        protected OnItemClickListener itemClickListener;
        protected OnItemChildClickListener itemChildClickListener;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // The holder is its item view's own click and long-click listener, so subclasses react
            // by overriding onClick and onLongClick.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
            this.itemChildClickListener = itemChildClickListener;
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        protected abstract void bindData(DATA data);

        protected void onBindData(DATA data, List<Object> payloads) {
            // Reads payloads.get(0), so it needs a non-empty list, and DataAdapter.bindData only
            // calls it in that case; after logging, it rebinds the whole item through bindData.
            Logger.logDebug(tag, "[onBindData] pos: ", getAdapterPosition(), ", payloads = ", payloads.get(0));
            bindData(data);
        }


        protected void onRecycled() {
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so the view's normal handling
            // continues.
            return false;
        }

        public void onSelectionChanged(boolean isSelected) {
        }

        @Override
        public void update(Observable observable, Object data) {

        }

    }
}
