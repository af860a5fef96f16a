package net.lantetix.phone.mvp.presenter;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;

/**
 * Offers initial load, refresh and load-more for the subcategory set below.
 */
public interface ISubcategoryPresenter extends ILifecyclePresenter {
    void loadSubcategories();

    void refresh();

    void loadMore();

    void setSubcategory(SubcategoryBean subcategoryBean);

    void setVideoId(long videoId);
}
