/*
 * Extends the ad-aware adapter with a load state that is reported to an optional listener.
 * startLoad calls loadData and marks the state PROGRESSING, and every swapData sets READY, EMPTY
 * or ERROR from the new list. refreshLoadState settles a load that is still PROGRESSING to READY
 * or CANCEL depending on the item count. Each item read through getItem also marks readable items
 * as read in the attached ReadStatusStore.
 */
package net.lantetix.phone.widget.divider;

import java.util.List;

import net.lantetix.phone.modules.adapter.AdapterDataItem;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.mvp.model.ReadStatusStore;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.view.adapter.AdAwareAdapter;

/**
 * 包含List狀態的列表 Adapter
 * 用於觀察 List，並主動改變狀態。ex：從讀取中變成讀取成功。
 */
public abstract class StatefulAdapter<BEAN extends AdapterDataItem, VH extends DataAdapter.BaseViewHolder<BEAN>>
        extends AdAwareAdapter<BEAN, VH> {
    protected ReadStatusStore dataSource;
    protected LoadState loadState = LoadState.UNSET;
    private String name;
    private OnLoadStateChangeListener loadStateListener; //若有需要知道狀態變化

    public StatefulAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @SuppressWarnings("unchecked")
    @Override
    public BEAN getItem(int position) {
        return getBean(position);
    }

    public BEAN getBean(int position) {
        // Any call to getItem or getBean marks a readable item as read when a store is attached,
        // whether or not the item is shown.
        AdapterDataItem data = super.getItem(position);
        if (dataSource != null && data instanceof ReadStatusTracker.ReadableItem) {
            dataSource.markRead((ReadStatusTracker.ReadableItem) data);
        }

        // The item from the parent is cast to BEAN without a type check.
        return (BEAN) data;
    }

    public final LoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(LoadState newLoadState) {
        LoadState oldState = this.loadState;
        this.loadState = newLoadState;
        // There is no equality check, so the listener fires on every call, even when the old and
        // new states match.
        if (loadStateListener != null) {
            loadStateListener.onLoadStateChanged(oldState, newLoadState);
        }
    }

    /**
     * 若仍在讀取中，依資料數量將狀態改為 CANCEL 或 READY。
     */
    public void refreshLoadState() {
        if (loadState.isProgressing()) {
            // A zero or negative count ends the load as CANCEL rather than EMPTY.
            if (getItemCount() <= 0) {
                setLoadState(LoadState.CANCEL);
            } else {
                setLoadState(LoadState.READY);
            }
        }
    }

    public void setLoadStateListener(OnLoadStateChangeListener listener) {
        this.loadStateListener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 如果在讀取狀態中不作動。
     * 讀取時把 LoadState 推進 PROGRESSING 狀態。
     */
    public void startLoad() {
        // A second startLoad while the state is PROGRESSING is ignored, so loadData does not run
        // twice.
        if (loadState.isProgressing()) {
            return;
        }
        loadData();
        setLoadState(LoadState.PROGRESSING);
    }

    public void loadData() {
    }

    @Override
    public void swapData(List item) {
        super.swapData(item);

        // 手動去判斷是否需要更新狀態
        if(item == null) {
            setLoadState(LoadState.ERROR);
        } else if(item.size() > 0) {
            setLoadState(LoadState.READY);
        } else {
            setLoadState(LoadState.EMPTY);
        }
    }

    public final void setDataSource(ReadStatusStore store) {
        dataSource = store;
    }


    //////////////////////////////////////////////////////////////////
    // Load State
    //////////////////////////////////////////////////////////////////

    public enum LoadState {
        UNSET, PROGRESSING, READY, EMPTY, ERROR, CANCEL;

        public boolean isProgressing() {
            return this == PROGRESSING;
        }

        public boolean isCancel() {
            return this == CANCEL;
        }

        public boolean isReady() {
            return this == READY;
        }

        public boolean isEmpty() {
            return this == EMPTY;
        }

        public boolean isError() {
            return this == ERROR;
        }

        /**
         * CANCEL, UNSET and PROGRESSING do not count as finished.
         */
        public boolean isFinished() {
            return isReady() || isError() || isEmpty();
        }
    }

    public interface OnLoadStateChangeListener {
        void onLoadStateChanged(LoadState from, LoadState to);
    }
}
