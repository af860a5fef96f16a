/*
 * Binds TvWallCoverBean items to rows that each host an EtVideoFrameView. The adapter's setters
 * store shared collaborators: a read tracker, a RefreshGate, a ProgramIndex, and live-state and
 * action listeners. Each holder pushes these into its frame on a full bind and clears most of them
 * again on recycle. When a new list is swapped in, video lists already attached to old covers are
 * carried over to matching new covers before the base adapter takes the list. Partial rebinds are
 * driven by an integer payload.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.view.etview.EtVideoFrameView;
import net.lantetix.phone.mvp.view.etview.ProgramInfoView;
import net.lantetix.phone.mvp.view.fragment.TvWallFragment;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.divider.DataAdapter;

public class TvWallMasterAdapter extends DataAdapter<TvWallCoverBean, TvWallMasterAdapter.TvWallViewHolder> {
    /**
     * Called on binds and recycles of covers. release() clears it, so every later call site skips
     * it through its null check.
     */
    private TvWallActionListener actionListener;
    private ProgramInfoView.LiveStateListener liveStateListener;
    private ReadStatusTracker haveReadModel;
    private TvWallFragment.RefreshGate adultMaskMonitor;
    private TvWallFragment.ProgramIndex subcategoryModel;

    @Override
    public TvWallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TvWallViewHolder(inflater.inflate(R.layout.list_item_tvwall, parent,false));
    }

    public void setLiveStateListener(ProgramInfoView.LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /**
     * The merge must run before the base swap because it reads the current items through
     * getItems(). A null on either side skips the merge, and the new list is taken as is.
     */
    @Override
    public void swapData(List<TvWallCoverBean> newData) {
        List<TvWallCoverBean> oldData = getItems();
        if (oldData != null && newData != null) {
            mergeVideoLists(oldData, newData);
        }
        super.swapData(newData);
    }

    public void setAdultMaskMonitor(TvWallFragment.RefreshGate adultMaskMonitor) {
        this.adultMaskMonitor = adultMaskMonitor;
    }

    public void setHaveReadModel(ReadStatusTracker haveReadModel) {
        this.haveReadModel = haveReadModel;
    }

    public void setSubcategoryModel(TvWallFragment.ProgramIndex programIndex) {
        this.subcategoryModel = programIndex;
    }

    /**
     * Copies fetched video lists onto new covers. Only old covers flagged isRequestSubList are
     * indexed by mid; if two share a mid, the later index wins because put overwrites. A new cover
     * takes the old list and the flag only when the mids match, the urls are equal and
     * isSameVideoList holds. Example: old [A(mid 5, flagged), B(mid 7, unflagged)] gives the map
     * {5→0}. A new cover with mid 5, the same url and the same first video takes A's list, while a
     * new cover with mid 7 is left alone.
     */
    private void mergeVideoLists(List<TvWallCoverBean> oldData, List<TvWallCoverBean> newData) {
        int oldSize = oldData.size();
        int newSize = newData.size();
        // An empty list on either side leaves both lists untouched.
        if (oldSize == 0 || newSize == 0) {
            return;
        }
        HashMap<Object, Integer> oldDataIndexMap = new HashMap<>(oldSize);
        for (int i=0; i<oldSize; i++) {
            TvWallCoverBean coverBean = oldData.get(i);
            if (coverBean.isRequestSubList()) {
                oldDataIndexMap.put(coverBean.getMid(), i);
            }
        }
        if (oldDataIndexMap.size() > 0) {
            for (int i = 0; i < newSize; ++i) {
                TvWallCoverBean newCoverBean = newData.get(i);
                Integer oldIndex = oldDataIndexMap.get(newCoverBean.getMid());
                if (oldIndex != null) {
                    TvWallCoverBean oldMatchBean = oldData.get(oldIndex);
                    if (isSameVideoList(oldMatchBean, newCoverBean) &&
                            oldMatchBean.getUrl().equals(newCoverBean.getUrl())) {
                        newCoverBean.setRequestSubList(true);
                        newCoverBean.setVideoList(oldMatchBean.getVideoList());
                    }
                }
            }
        }
    }

    /**
     * Compares only the first elements. Two empty lists count as the same, and one empty with one
     * non-empty never does. Otherwise VideoBean.equals on index 0 decides, so lists that differ
     * only after their first entry still match.
     */
    private boolean isSameVideoList(TvWallCoverBean a, TvWallCoverBean b) {
        List<VideoBean> aVideos = a.getVideoList();
        List<VideoBean> bVideos = b.getVideoList();
        int aSize = aVideos.size();
        if (aSize == 0) {
            return (bVideos.size() == 0);
        }
        if (bVideos.size() > 0) {
            return aVideos.get(0).equals(bVideos.get(0));
        }
        return false;
    }

    /**
     * Drops both listeners so the adapter stops calling back into its host. The models set by the
     * other setters are kept.
     */
    @Override
    public void release() {
        super.release();
        actionListener = null;
        liveStateListener = null;
    }

    public void setActionListener(TvWallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface TvWallActionListener {
        void onCoverClick(TvWallCoverBean coverBean);
        void onCoverRecycled(TvWallCoverBean coverBean);
        void onVideoClick(TvWallCoverBean coverBean, VideoBean videoBean);
    }

    /**
     * The ViewHolder of a TV wall cover in the list.
     */
    public class TvWallViewHolder extends BaseViewHolder<TvWallCoverBean> {
        private EtVideoFrameView videoFrame;

        public TvWallViewHolder(View view) {
            super(view);
            videoFrame = view.findViewById(R.id.tv_video_frame);
        }

        /**
         * Full bind. The collaborators are set on the frame before its bindData, because the frame
         * copies them into its pager adapter during that call.
         */
        @Override
        public void bindData(TvWallCoverBean item) {
            videoFrame.setHaveReadIdModel(haveReadModel);
            videoFrame.setAdultMaskMonitor(adultMaskMonitor);
            videoFrame.setSubcategoryModel(subcategoryModel);
            videoFrame.setLiveStateListener(liveStateListener);
            videoFrame.bindData(item);
            if (actionListener != null ) {
                actionListener.onCoverClick(item);
            }
        }

        /**
         * Partial bind; the first payload must be an Integer and the payload list must not be
         * empty. A value of 0 rebinds only the frame's data with the collaborators it already
         * holds, 1 repeats the full bindData, and anything else is only logged.
         */
        @Override
        public void onBindData(TvWallCoverBean item, List<Object> payloads) {
            final int type = (int) payloads.get(0);
            switch(type) {
                case 0:
                    videoFrame.bindData(item);
                    if (actionListener != null ) {
                        actionListener.onCoverClick(item);
                    }
                    break;
                case 1:
                    bindData(item);
                    break;
                default:
                    Logger.logWarn("TvWallMasterAdapter", "Not a valid payload.");
                    break;
            }
        }

        /**
         * Unbinds the frame and clears its live-state listener, read tracker and RefreshGate. It
         * then reports the cover found at the holder's current adapter position.
         */
        @Override
        public void onRecycled() {
            super.onRecycled();
            videoFrame.unbindData();
            videoFrame.setLiveStateListener(null);
            videoFrame.setHaveReadIdModel(null);
            videoFrame.setAdultMaskMonitor(null);
            if (actionListener != null ) {
                actionListener.onCoverRecycled(TvWallMasterAdapter.this.getItem(getAdapterPosition()));
            }
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
