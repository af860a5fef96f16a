/*
 * Subcategory page: header, videos, titles, ids, paging, loading, error, end, empty, refresh and
 * load-more states.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;

public interface SubcategoryView {


    void showSubcategory(SubcategoryBean subcategoryBean);

    void showVideos(List<VideoBean> videoBeans);

    /**
     * The page number is pushed by the caller rather than kept by the view.
     */
    void setPage(int mPage);

    void showTitle(String categoryTitle);

    void showIds(ArrayList<Long> videoIds);

    void hideContent();

    void showError(String message);

    void showEnd();

    void setLoading(boolean isLoading);

    void onEmpty();

    void onRefresh();

    void onLoadMore();
}
