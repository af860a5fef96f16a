/*
 * Shows related news as rows with a thumbnail, a title and a relative publish time; a selected
 * title marks a story already read. Every item lookup, from the base adapter or from a holder,
 * goes through getNews, which lets the optional ReadStatusTracker mark the story. Bound holders
 * subscribe to that tracker. On each notice, a holder fetches the story at its current position
 * again, marks it, and syncs the title's selected state. Recycling cancels the image load and
 * unsubscribes the holder.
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
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.widget.IndicatorImage;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Adapter for related news list item
 */

public class RelatedNewsAdapter extends BaseImageAdapter {
    /**
     * Optional; while it is null, getNews only returns items, and holders neither subscribe nor
     * get updates.
     */
    private ReadStatusTracker dataModel;
    /**
     * A single formatter is shared by all holders and turns each story's date into the relative
     * text shown in the time view.
     */
    private DateTimeHelper dateFormatter = new DateTimeHelper("yyyy-MM-dd HH:mm");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent, viewType);
    }

    public RelatedNewsAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    public void setDataModel(ReadStatusTracker dataModel) {
        this.dataModel = dataModel;
    }

    public NewsViewHolder createNewsHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsViewHolder(inflater.inflate(R.layout.list_related_news_item, parent, false));
    }

    public NewsItemBean getNews(int position) {
        // Every item must be a NewsItemBean for this cast, and each call, including those from
        // update, passes the item to markRead.
        NewsItemBean item = (NewsItemBean) super.getItem(position);
        if (dataModel != null) {
            dataModel.markRead(item);
        }
        return item;
    }

    /**
     * Overriding the base lookup sends items fetched by the base adapter through the same marking
     * path.
     */
    @Override
    public ListDiffModel.Identifiable getItem(int position) {
        return getNews(position);
    }

    public class NewsViewHolder extends DataAdapter.BaseViewHolder<NewsItemBean> implements Observer {
        IndicatorImage indicatorImage;
        TextView titleView;
        TextView timeView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            indicatorImage = (IndicatorImage) itemView.findViewById(R.id.indicator_img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public void bindData(NewsItemBean data) {
            // Resetting first clears image state left over from the row this recycled holder
            // showed before.
            indicatorImage.reset();
            indicatorImage.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT);
            indicatorImage.setDefaultBackgroundEnabled(true);
            indicatorImage.setAdult(data.isAdult());
            indicatorImage.refresh();
            loadImage(indicatorImage, data.getImage());

            titleView.setSelected(data.isHaveRead());
            titleView.setText(data.getTitle());
            // The time is always shown for news rows, unlike the video adapter, which hides it
            // when there is no date.
            String dateText = dateFormatter.getTimeAgo(data.getDate());
            timeView.setText(dateText);

            // Subscribing on bind rather than in the constructor ties the subscription to a
            // visible row; Observable skips holders that are already registered.
            if (dataModel != null) {
                dataModel.addObserver(this);
            }
        }

        @Override
        public void onRecycled() {
            // Stops any image still loading for the previous row and detaches the holder from the
            // tracker until it is bound again.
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
            // Sets and redraws the title only when its selected state differs, avoiding needless
            // invalidation on repeated notices.
            if (titleView.isSelected() != isSelected) {
                titleView.setSelected(isSelected);
                titleView.invalidate();
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Returns early for any Observable that is not a ReadStatusTracker.
            if (!(o instanceof ReadStatusTracker)) {
                return;
            }

            // check if current item's status same as the changed ones
            ReadStatusTracker.ReadableItem item = RelatedNewsAdapter.this.getNews(getAdapterPosition());
            if (item != null) {
                ReadStatusTracker tracker = (ReadStatusTracker) o;
                tracker.markRead(item);
                onSelectionChanged(item.isHaveRead());
            }
        }
    }
}
