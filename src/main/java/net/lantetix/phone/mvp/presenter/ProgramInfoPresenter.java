package net.lantetix.phone.mvp.presenter;

import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * 直播頁上方相關資訊的 presenter.
 */
public interface ProgramInfoPresenter extends ILifecyclePresenter {
    /**
     * 拿歷史新聞列表
     */
    void loadProgramInfo();

    void showVideoInfo(VideoBean videoBean);

    /**
     * 拿即時新聞列表
     */
    void onFavoriteClick(VideoBean videoBean);

    /**
     * 拿推薦新聞清單
     */
    void onWatchLater(VideoBean videoBean);

    /**
     * 分享給好友的資訊（多人直播才需要）
     */
    void onShare(VideoBean videoBean);


    /**
     * setFavorite switches the presenter on or off apart from the lifecycle callbacks it inherits.
     */
    void setFavorite(boolean active);
}
