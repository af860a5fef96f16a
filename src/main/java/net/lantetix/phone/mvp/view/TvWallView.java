/*
 * TV wall page: covers, cover videos and details, subcategories, chat room entry and exit, refresh
 * button, auto-play count, loading and error states.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * Extends RefreshView, so setRefreshing is required as well.
 */
public interface TvWallView extends RefreshView{

    void scheduleAutoPlayCount();

    void hideRefreshButton();

    /**
     * Cover-video calls are keyed by coverId so the view can match them to the right cover.
     */
    void showCoverVideos(long coverId, ArrayList<VideoBean> videoBeans, boolean isHorizontal);

    /**
     * The first flag controls whether existing detail is cleared before the cover and video are
     * shown.
     */
    void showCoverDetail(boolean clear, TvWallCoverBean cover, VideoBean video);

    void showCoverVideo(long coverId, VideoBean video, boolean isHorizontal);

    void showTitle(String title);

    void showIds(ArrayList<Long> ids);

    void showCovers(List<TvWallCoverBean> covers);

    void setLoading(boolean isLoading);

    /**
     * Paired with enterChatRoom, which takes the channel id to join.
     */
    void leaveChatRoom();

    void showRefreshButton();

    void showLoadError();

    void requestParentRefresh();

    void showCover(long coverId);

    /**
     * Addresses a cover by list position here, unlike the id-based calls above.
     */
    void updateCover(int position, boolean isOpen);

    void showSubcategories(ArrayList<SubcategoryBean> subcategories);

    void enterChatRoom(String channelId);

    void showEmpty();
}
