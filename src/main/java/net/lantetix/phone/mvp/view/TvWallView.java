package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * Extends RefreshView, so setRefreshing is required alongside the onRefresh declared here.
 */
public interface TvWallView extends RefreshView{

    void onRefresh();

    void onFirstPage();

    void showCoverVideos(long coverId, ArrayList<VideoBean> videoBeans, boolean isHorizontal);

    void showCoverDetail(boolean clear, TvWallCoverBean cover, VideoBean video);

    void showCoverVideo(long coverId, VideoBean video, boolean isHorizontal);

    void showTitle(String title);

    void showIds(ArrayList<Long> ids);

    void showCovers(List<TvWallCoverBean> covers);

    void setLoading(boolean isLoading);

    void onBottomReached();

    void onTopReached();

    void onNextPage();

    void onPrevPage();

    void showCover(long coverId);

    void updateCover(int position, boolean isOpen);

    void showSubcategories(ArrayList<SubcategoryBean> subcategories);

    /**
     * The notice timestamp is passed as a String, not as a number.
     */
    void showNotice(String noticeTimestamp);

    void showEmpty();
}
