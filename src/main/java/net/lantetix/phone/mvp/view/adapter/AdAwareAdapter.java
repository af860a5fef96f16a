/*
 * Extends the image adapter so that ad views inside list items follow the host's pause and resume
 * calls. RecyclerView attach and detach callbacks are routed through attachAd and detachAd. These
 * keep the base behavior, then look up the view with id ad_view in the item. If that view
 * implements Lifecycle, the inner tracker records it and at once matches it to the last state set
 * by pauseAds or resumeAds. Ad views start paused until resumeAds is first called.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.widget.bar.Lifecycle;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Base adapter that also manages the life cycle of ad views shown in its items.
 */
public abstract class AdAwareAdapter<DATA extends ListDiffModel.Identifiable, VH extends DataAdapter.BaseViewHolder<DATA>> extends BaseImageAdapter<DATA, VH> {
    private AdViewTracker adTracker = new AdViewTracker();

    public AdAwareAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    /**
     * The cast assumes every holder this adapter receives is of its own VH type; the base attach
     * handling runs inside attachAd rather than here.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachAd((VH) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachAd((VH) holder);
    }

    /**
     * To be called when {@link DataAdapter.BaseViewHolder} is attached to window, the function
     * registers the ad view found in <code>holder.itemView</code>, if any.
     */
    public void attachAd(VH holder) {
        // Calling the base implementation here keeps its attach behavior, because the override
        // above routes through this method instead of calling super itself.
        super.onViewAttachedToWindow(holder);

        View adView = findAdView(holder.itemView);
        if (adView != null) {
            adTracker.registerAdView(adView);
        }
    }

    /**
     * To be called when {@link DataAdapter.BaseViewHolder} is detached from window, the function
     * unregisters the ad view found in <code>holder.itemView</code>, if any.
     */
    public void detachAd(VH holder) {
        super.onViewDetachedFromWindow(holder);

        View adView = findAdView(holder.itemView);
        if (adView != null) {
            adTracker.unregisterAdView(adView);
        }
    }

    private View findAdView(View itemView) {
        return itemView.findViewById(R.id.ad_view);
    }

    public void pauseAds() {
        adTracker.pauseAll();
    }

    public void resumeAds() {
        adTracker.resumeAll();
    }

    /**
     * Holds the Lifecycle ad views currently attached, plus the shared resumed flag; views that do
     * not implement Lifecycle are ignored by both register and unregister.
     */
    private class AdViewTracker {
        private boolean resumed = false;
        private ArrayList<Lifecycle> adViews = new ArrayList<>();

        public void registerAdView(View view) {
            if (view instanceof Lifecycle) {
                Lifecycle adView = (Lifecycle) view;
                // A view attached while the host is paused, such as one scrolled in before the
                // first resumeAds, is paused at once so it stays in step with the views already
                // tracked.
                if (!resumed) {
                    adView.onPause();
                } else {
                    adView.onResume();
                }
                adViews.add(adView);
            }
        }

        public void unregisterAdView(View view) {
            if (view instanceof Lifecycle) {
                Lifecycle adView = (Lifecycle) view;
                // Pausing before removal leaves a detached ad view stopped, since later pauseAll
                // and resumeAll calls no longer reach it.
                adView.onPause();
                adViews.remove(adView);
            }
        }

        public void pauseAll() {
            this.resumed = false;
            for (int i = 0, n = adViews.size(); i < n; ++i) {
                adViews.get(i).onPause();
            }
        }

        public void resumeAll() {
            this.resumed = true;
            for (int i = 0, n = adViews.size(); i < n; ++i) {
                adViews.get(i).onResume();
            }
        }
    }
}
