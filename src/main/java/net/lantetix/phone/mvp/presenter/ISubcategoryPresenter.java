/*
 * Lifecycle-aware subcategory list presenter: initial load, refresh, paging through loadMore, and
 * selection by bean or by long id.
 */
package net.lantetix.phone.mvp.presenter;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;

public interface ISubcategoryPresenter extends ILifecyclePresenter {
    void loadSubcategories();

    void refreshList();

    void loadMore();

    void onSubcategorySelected(SubcategoryBean subcategoryBean);

    void selectSubcategoryById(long videoId);
}
