package net.lantetix.phone.mvp.presenter;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.AdBean;

/**
 * Full-screen page presenter, configured through the album id, share URL and ad setters below.
 */
public interface IFullscreenPresenter extends ILifecyclePresenter {
    void loadPhotos(long albumId);

    void loadCommentCount(String url);

    void setAds(ArrayList<AdBean> ads);
}
