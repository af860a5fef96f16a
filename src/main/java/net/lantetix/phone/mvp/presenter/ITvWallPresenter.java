/*
 * Extends the list presenter for a TV wall of video covers. It covers loading and paging covers,
 * choosing and playing a cover's video, read marking and play counting, and sound, danmaku and
 * adult toggles. Connectivity input arrives from a provider state, a broadcast Intent and an
 * attached Handler.
 */
package net.lantetix.phone.mvp.presenter;

import android.content.Intent;
import android.os.Handler;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.provider.ConnectivityState;

public interface ITvWallPresenter extends IListBasePresenter {
    void onVideoSwitched();

    void onCoversLoaded(List<TvWallCoverBean> covers);

    void setPlayingVideo(VideoBean videoBean);

    /**
     * Takes the same cover and video as playVideo, plus an explicit autoPlay flag.
     */
    void playVideoWithAutoplay(TvWallCoverBean tvWallCoverBean, VideoBean videoBean, boolean autoPlay);

    /**
     * onVideoReady takes a cover with its index; countPlay below also carries an index, plus a
     * flag.
     */
    void onVideoReady(TvWallCoverBean tvWallCoverBean, int selectedIndex);

    void playVideo(TvWallCoverBean tvWallCoverBean, VideoBean videoBean);

    void markVideoRead(VideoBean videoBean);

    void setSoundEnabled(boolean enabled);

    void loadMoreCovers();

    boolean isSoundEnabled();

    boolean isDanmakuEnabled();

    void setDanmakuEnabled(boolean enabled);

    void onGoToTop(List<TvWallCoverBean> covers, int selection);

    boolean isLoading();

    void setAdultEnabled(boolean enabled);

    void onProviderData(ConnectivityState connectivityState);

    void attachHandler(Handler handler);

    void onConnectivityChanged(Intent intent);

    /**
     * Unlike onVideoReady, this also carries a needSync flag next to the cover and index.
     */
    void countPlay(boolean needSync, TvWallCoverBean tvWallCoverBean, int selected);
}
