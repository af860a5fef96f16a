/*
 * Shows related videos as rows with a thumbnail, a title and an optional relative time; a selected
 * title marks a video already watched. All item lookups go through getVideo, which hands each
 * video to the optional ReadStatusTracker, so reads by the base adapter and by holders share that
 * path. Bound holders subscribe to the tracker. When notified, a holder fetches its video again by
 * current position, marks it, and refreshes the title's selected state. Recycling cancels the
 * image load and removes the subscription.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.widget.IndicatorImage;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Adapter for related video list item
 */

public class RelatedVideoAdapter extends BaseImageAdapter {
    /**
     * Optional; while it is null, no marking happens and holders do not subscribe, so titles keep
     * the state they had at bind time.
     */
    private ReadStatusTracker dataModel;
    /**
     * A single formatter is shared by all holders to produce the relative time text for dated
     * videos.
     */
    private DateTimeHelper dateFormatter = new DateTimeHelper("yyyy-MM-dd HH:mm");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    public RelatedVideoAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    public void setDataModel(ReadStatusTracker dataModel) {
        this.dataModel = dataModel;
    }

    public VideoViewHolder createVideoHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VideoViewHolder(inflater.inflate(R.layout.list_related_video_item, parent, false));
    }

    public VideoBean getVideo(int position) {
        // Every item must be a VideoBean for this cast; markRead runs on every call, not just the
        // first time a row is shown.
        VideoBean item = (VideoBean) super.getItem(position);
        if (dataModel != null) {
            dataModel.markRead(item);
        }
        return item;
    }

    /**
     * The base adapter's lookups pass through getVideo, so they reach the tracker too.
     */
    @Override
    public ListDiffModel.Identifiable getItem(int position) {
        return getVideo(position);
    }

    public class VideoViewHolder extends DataAdapter.BaseViewHolder<VideoBean> implements Observer {
        IndicatorImage indicatorImage;
        TextView titleView;
        TextView timeView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            indicatorImage = (IndicatorImage) itemView.findViewById(R.id.indicator_img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public void bindData(VideoBean data) {
            // A full reset and reconfiguration is needed because a recycled holder still carries
            // the previous video's indicator state.
            indicatorImage.reset();
            indicatorImage.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT);
            indicatorImage.setDefaultBackgroundEnabled(true);
            indicatorImage.setAdult(data.isAdult());
            indicatorImage.refresh();
            loadImage(indicatorImage, data.getImg());

            titleView.setSelected(data.isHaveRead());
            titleView.setText(data.getTitle());
            // A date of 0 or less hides the time view. The other branch makes it visible again
            // because the holder may be reused from a row that had hidden it.
            if (data.getDate() > 0) {
                String dateText = dateFormatter.getTimeAgo(data.getDate());
                timeView.setText(dateText);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }

            // Observable does not register the same holder twice, so rebinding a holder does not
            // duplicate notices.
            if (dataModel != null) {
                dataModel.addObserver(this);
            }
        }

        @Override
        public void onRecycled() {
            // Cancelling the load keeps a late image from landing in a reused holder; removing the
            // observer ends updates for the row this holder left.
            cancelLoad(indicatorImage);
            indicatorImage.reset();
            if (dataModel != null) {
                dataModel.deleteObserver(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public void onSelectionChanged(boolean isSelected) {
            // Redraws only on an actual change of the selected state.
            if (titleView.isSelected() != isSelected) {
                titleView.setSelected(isSelected);
                titleView.invalidate();
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Notices from any Observable other than a ReadStatusTracker are ignored.
            if (!(o instanceof ReadStatusTracker)) {
                return;
            }

            // check if current item's status same as the changed ones
            ReadStatusTracker.ReadableItem item = RelatedVideoAdapter.this.getVideo(getAdapterPosition());
            if (item != null) {
                ReadStatusTracker tracker = (ReadStatusTracker) o;
                tracker.markRead(item);
                onSelectionChanged(item.isHaveRead());
            }
        }
    }
}
