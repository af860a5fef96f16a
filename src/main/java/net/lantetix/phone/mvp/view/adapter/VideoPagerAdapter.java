/*
 * Pages a list of videos through a ViewPager, creating one ProgramInfoView per page. Each new page
 * is bound to its video, which also lets the optional ReadStatusTracker mark the video. The page
 * is then subscribed to up to three sources: the read tracker, the adult-mode source and the
 * favorite source. Its adult mask and favorite title are set from the sources' current values.
 * destroyItem unsubscribes a page as it leaves, and unobserveAll unsubscribes every page still
 * alive when the host tears down.
 */
package net.lantetix.phone.mvp.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.view.etview.ProgramInfoView;
import net.lantetix.phone.mvp.view.fragment.TvWallFragment;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;

public class VideoPagerAdapter extends PagerAdapter {
    private static final String TAG = "o";
    private TvWallFragment.ProgramIndex favoriteSource;
    private TvWallFragment.RefreshGate adultModeSource;
    private ReadStatusTracker dataModel;
    private String pageTag;
    /**
     * Holds every page view created and not yet destroyed, so that unobserveAll can detach each
     * one from all sources at once.
     */
    private List<Observer> observers = new ArrayList<>(1);

    private List<VideoBean> videos = new ArrayList<>(1);
    /**
     * Set by setPrimaryItem to the page the pager currently shows; it stays null until the pager
     * first calls setPrimaryItem.
     */
    private ProgramInfoView currentView = null;

    private View.OnClickListener itemClickListener = null;
    private ProgramInfoView.LiveStateListener liveStateListener = null;

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentView = (ProgramInfoView) object;
    }

    public void setLiveStateListener(ProgramInfoView.LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the ProgramInfoView objects themselves, so the key returned by instantiateItem
        // is the view.
        return view == o;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDataModel(ReadStatusTracker dataModel) {
        this.dataModel = dataModel;
    }

    public void setAdultModeSource(TvWallFragment.RefreshGate source) {
        this.adultModeSource = source;
    }

    public void setFavoriteSource(TvWallFragment.ProgramIndex source) {
        this.favoriteSource = source;
    }

    /**
     * Returns null only when the list is null; a position outside the list fails in List.get.
     * Reading a video also passes it to markRead.
     */
    public VideoBean getVideo(int position) {
        if (videos == null) {
            return null;
        }
        VideoBean video = videos.get(position);
        if (dataModel != null) {
            dataModel.markRead(video);
        }
        return video;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.logDebug(TAG, "[instantiateItem] pos: ", position, ", ", this.hashCode());
        ProgramInfoView view = new ProgramInfoView(ViewUtils.getContext(container));
        view.bindData(getVideo(position));
        // The tag stores the page position on the view, and the shared click listener receives
        // that view when it is tapped.
        view.setTag(position);
        view.setOnClickListener(itemClickListener);
        view.setLiveStateListener(liveStateListener);
        container.addView(view);
        if (dataModel != null) {
            dataModel.addObserver(view);
        }
        // The adult mask is off when there is no source; otherwise the result of canRefresh
        // decides it, and the page also subscribes for later changes.
        boolean hideAdult = false;
        if (adultModeSource != null) {
            adultModeSource.addObserver(view);

            hideAdult = adultModeSource.canRefresh();
        }
        view.setAdultMask(hideAdult);

        // The favorite state checks whether the source holds pageTag; without a source, the title
        // shows as not favorited.
        boolean isFavorited = false;
        if (favoriteSource != null) {
            favoriteSource.addObserver(view);

            isFavorited = favoriteSource.hasProgramTitle(pageTag);
        }
        view.setProgramTitle(pageTag, isFavorited);

        // Recording the page here lets unobserveAll reach it even if destroyItem never runs.
        observers.add(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.logDebug(TAG, "[destroyItem] pos: ", position, ", ", this.hashCode());
        ProgramInfoView view = (ProgramInfoView) object;
        // The page's dialog is dismissed before the view is removed; the page is then dropped from
        // the live list and unsubscribed from every source.
        view.dismissDialog();
        container.removeView(view);
        observers.remove(view);
        unobserve(view);
    }

    public ProgramInfoView getCurrentView() {
        return currentView;
    }

    private void unobserve(Observer observer) {
        if (dataModel != null) {
            dataModel.deleteObserver(observer);
        }

        if (adultModeSource != null) {
            adultModeSource.deleteObserver(observer);
        }

        if (favoriteSource != null) {
            favoriteSource.deleteObserver(observer);
        }
    }

    /**
     * Detaches each live page from all sources. The observers list itself is left as it is, and
     * destroyItem still removes its entries later.
     */
    public void unobserveAll() {
        for (Observer observer : observers) {
            unobserve(observer);
        }
    }
}
