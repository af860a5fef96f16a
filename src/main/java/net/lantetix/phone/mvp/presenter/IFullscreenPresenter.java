package net.lantetix.phone.mvp.presenter;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.AdBean;

/**
 * Full-screen page presenter, configured through the news id, category id and ad setters below.
 */
public interface IFullscreenPresenter extends ILifecyclePresenter {
    void setStartPosition(long newsId);

    void loadUrl(String categoryId);

    void setAds(ArrayList<AdBean> ads);
}
