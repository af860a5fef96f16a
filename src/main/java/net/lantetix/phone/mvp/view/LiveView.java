/*
 * Contract for a live page: stream info, playback URL and stream, related videos, follow and share
 * state, loading and the start and end of the live.
 */
package net.lantetix.phone.mvp.view;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.NELiveInfoBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.video.modules.VideoItem;

public interface LiveView extends BaseView {



    /**
     * showMessage is re-declared from BaseView without a change in signature.
     */
    @Override
    void showMessage(String message);

    void showLiveInfo(NELiveInfoBean neLiveInfoBean);

    void onLiveEnd();

    void showLiveUrl(String url);

    void showSubcategory(SubcategoryBean subcategory, boolean isHorizontal);

    void showLoading();

    void hideLoading();

    /**
     * Declared directly here, since LiveView extends BaseView and not RefreshView.
     */
    void setRefreshing(boolean isRefreshing);

    void showLiveVideo(VideoBean liveVideo, boolean isHorizontal);

    void showVideos(List<VideoBean> videoBeanList);

    /**
     * Pairs the stream item with a separate thumbnail URL.
     */
    void showStream(VideoItem liveStream,  String thumbUrl);

    @Override
    void showWarning(String message);

    void setFollowing(boolean isFollowing);

    void onPlaybackStarted();

    void setLive(boolean isOfficial);

    void onLiveStart();

    void showShare(String encodedUrl);

    void hideLive();

    void showEmptyLive();

}
