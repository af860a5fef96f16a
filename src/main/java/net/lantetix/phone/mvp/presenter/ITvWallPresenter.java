package net.lantetix.phone.mvp.presenter;

import android.content.Intent;
import android.os.Handler;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.provider.ConnectivityState;

public interface ITvWallPresenter extends IListBasePresenter {
    void loadTvWall();

    void setTvWallCovers(List<TvWallCoverBean> tvWallCoverBeanList);

    void playVideo(VideoBean videoBean);

    void selectVideo(TvWallCoverBean tvWallCoverBean, VideoBean videoBean, boolean canPlayInSlot);

    /**
     * selectCover takes a cover with its index; syncSelection below also carries an index, plus a
     * needSync flag.
     */
    void selectCover(TvWallCoverBean tvWallCoverBean, int selectedIndex);

    void updateVideo(TvWallCoverBean tvWallCoverBean, VideoBean videoBean);

    void onVideoCompleted(VideoBean videoBean);

    void setMute(boolean isMute);

    void refreshCovers();

    boolean isPlaying();

    boolean isMute();

    void setTagMode(boolean isTag);

    /**
     * Appends a batch of covers together with totalCount; hasMore reports whether more covers
     * remain.
     */
    void addTvWallCovers(List<TvWallCoverBean> tvWallCovers, int totalCount);

    boolean hasMore();

    void setUserVisible(boolean visible);

    void setConnectivityState(ConnectivityState connectivityState);

    void setHandler(Handler handler);

    void setArguments(Intent arguments);

    void syncSelection(boolean needSync, TvWallCoverBean tvWallCoverBean, int selected);
}
