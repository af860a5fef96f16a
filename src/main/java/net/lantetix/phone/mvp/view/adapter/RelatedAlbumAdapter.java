/*
 * Shows related albums as rows with a thumbnail and a title, where a selected title marks an album
 * already read. Every item lookup goes through getAlbum, which also asks the optional
 * ReadStatusTracker to mark the album, so base-class lookups and holder updates share that path.
 * Bound holders subscribe to the tracker. When it notifies them, they fetch their current album
 * again and refresh the title's selected state. Recycling unsubscribes a holder and cancels its
 * pending image load.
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
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.widget.IndicatorImage;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Adapter for related album list item
 */

public class RelatedAlbumAdapter extends BaseImageAdapter {
    /**
     * Optional; while it is null, no read marking or observer registration happens. Set it before
     * rows are bound so those holders subscribe.
     */
    private ReadStatusTracker dataModel;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    public RelatedAlbumAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    public void setDataModel(ReadStatusTracker dataModel) {
        this.dataModel = dataModel;
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AlbumViewHolder(inflater.inflate(R.layout.list_related_news_item, parent, false));
    }

    /**
     * Casts the base item to AlbumBean, so every item in this adapter must be one. markRead runs
     * on every lookup, not only on first display.
     */
    public AlbumBean getAlbum(int position) {
        AlbumBean item = (AlbumBean) super.getItem(position);
        if (dataModel != null) {
            dataModel.markRead(item);
        }
        return item;
    }

    /**
     * Routing the base lookup through getAlbum means any item fetched by the base adapter is also
     * passed to the tracker.
     */
    @Override
    public ListDiffModel.Identifiable getItem(int position) {
        return getAlbum(position);
    }

    public class AlbumViewHolder extends DataAdapter.BaseViewHolder<AlbumBean> implements Observer {
        IndicatorImage indicatorImage;
        TextView titleView;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            indicatorImage = (IndicatorImage) itemView.findViewById(R.id.indicator_img);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void bindData(AlbumBean data) {
            // The indicator is reset and fully reconfigured on each bind, since a recycled holder
            // still carries the previous album's image state.
            indicatorImage.reset();
            indicatorImage.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT);
            indicatorImage.setDefaultBackgroundEnabled(true);
            indicatorImage.setAdult(data.isAdult());
            indicatorImage.refresh();
            loadImage(indicatorImage, data.getImg());

            titleView.setSelected(data.isHaveRead());
            titleView.setText(data.getTitle());

            // java.util.Observable ignores an observer it already holds, so rebinding the same
            // holder does not register it twice.
            if (dataModel != null) {
                dataModel.addObserver(this);
            }
        }

        @Override
        public void onRecycled() {
            // Cancelling the load keeps a late image from landing in a holder that now shows
            // another row; removing the observer stops updates for a row no longer shown.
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
            // Redraws only when the state actually changes, so repeated tracker notices cost
            // nothing for rows that are unchanged.
            if (titleView.isSelected() != isSelected) {
                titleView.setSelected(isSelected);
                titleView.invalidate();
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Only notices from a ReadStatusTracker are acted on; any other Observable is ignored.
            if (o instanceof ReadStatusTracker) {
                // check if current item's status same as the changed ones
                ReadStatusTracker.ReadableItem item = RelatedAlbumAdapter.this.getAlbum(getAdapterPosition());
                if (item != null) {
                    ReadStatusTracker tracker = (ReadStatusTracker) o;
                    tracker.markRead(item);
                    onSelectionChanged(item.isHaveRead());
                }
            }
        }
    }
}
