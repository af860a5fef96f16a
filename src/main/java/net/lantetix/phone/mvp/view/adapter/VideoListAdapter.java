/*
 * Shows VideoBean rows with an image, a title, an optional relative date and an optional play
 * time, using a layout chosen by the caller. A ReadStatusTracker, when set, ties read state to the
 * list: every getItem call marks the returned video read, and each bound holder registers as an
 * observer of the tracker. On a tracker notification, the holder looks its video up again and
 * mirrors the read flag into the title's selected state, which is also how bindData shows read
 * state.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Observable;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.widget.IndicatorImage;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

public class VideoListAdapter extends BaseImageAdapter<VideoBean, VideoListAdapter.VideoViewHolder> {
    /**
     * Layout resource inflated for every row; it is fixed by the constructor.
     */
    private int layoutId = 0;
    private DateTimeHelper dateFormatter;
    private ReadStatusTracker videoModel;
    /**
     * When false, no row shows a date even if its video has one. It is read on each bind, so a
     * change appears only on the next bind.
     */
    private boolean showDate = true;

    public VideoListAdapter(ImageLoader imageLoader, int layoutId) {
        super(imageLoader);
        this.layoutId = layoutId;
        dateFormatter = new DateTimeHelper("yyyy-MM-dd HH:mm");
    }

    public void setVideoModel(ReadStatusTracker videoModel) {
        this.videoModel = videoModel;
    }

    @Override
    public VideoListAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VideoListAdapter.VideoViewHolder(inflater.inflate(layoutId, parent, false));
    }

    /**
     * Has a side effect: with a tracker set, every lookup marks the video read, including the
     * lookup made in update().
     */
    @Override
    public VideoBean getItem(int position) {
        VideoBean bean = super.getItem(position);
        if (videoModel != null) {
            videoModel.markRead(bean);
        }
        return bean;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public class VideoViewHolder extends DataAdapter.BaseViewHolder<VideoBean> {
        IndicatorImage image;
        TextView titleView;
        TextView timeView;
        TextView playTimeView;

        public VideoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            titleView = view.findViewById(R.id.item_title);
            timeView = view.findViewById(R.id.item_time);
            playTimeView = view.findViewById(R.id.item_play_time);
        }

        @Override
        public void bindData(VideoBean item) {
            // Clears state left from a previous item before the style and adult flag are applied
            // and refresh() draws them.
            image.reset();
            image.setModeAndStyle(IndicatorImage.Size.MEDIUM, IndicatorImage.Theme.LIGHT);
            image.setDefaultBackgroundEnabled(true);
            image.setAdult(item.isAdult());
            image.refresh();
            loadImage(image, item.getImg());
            titleView.setSelected(item.isHaveRead());
            titleView.setText(item.getTitle());
            // A date of 0 or less means none. For example, date 0 hides the view even when
            // showDate is true.
            if (item.getDate() > 0 && showDate) {
                String dateString = dateFormatter.getTimeAgo(item.getDate());
                timeView.setText(dateString);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
            // A play time of 0 or less hides the duration view.
            if (item.getPlayTime() > 0) {
                String timeString = DateTimeHelper.formatDuration(item.getPlayTime(), false);
                playTimeView.setText(timeString);
                playTimeView.setVisibility(View.VISIBLE);
            } else {
                playTimeView.setVisibility(View.GONE);
            }
            // java.util.Observable ignores an observer that is already registered, so rebinding
            // the same holder adds no duplicate.
            if (videoModel != null) {
                videoModel.addObserver(this);
            }
        }

        /**
         * Cancels the pending image load so a late result cannot land in the reused view. It also
         * unregisters from the tracker so recycled holders receive no updates.
         */
        @Override
        public void onRecycled() {
            cancelLoad(image);
            image.reset();
            titleView.setText(null);
            timeView.setText(null);
            playTimeView.setText(null);
            if (videoModel != null) {
                videoModel.deleteObserver(this);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        /**
         * Touches the view only when the state actually changes, which avoids a redraw on repeated
         * notifications.
         */
        @Override
        public void onSelectionChanged(boolean selected) {
            if (titleView.isSelected() != selected) {
                titleView.setSelected(selected);
                titleView.invalidate();
            }
        }

        /**
         * Ignores notifications from other Observables. Otherwise it fetches the bound video by
         * current adapter position, which already marks it read through getItem, and shows its
         * read flag. A null item leaves the title as it is.
         */
        @Override
        public void update(Observable o, Object arg) {
            if (!(o instanceof ReadStatusTracker)) {
                return;
            }
            VideoBean video = VideoListAdapter.this.getItem(getAdapterPosition());
            if (video != null) {
                ((ReadStatusTracker) o).markRead(video);
                onSelectionChanged(video.isHaveRead());
            }
        }
    }
}
