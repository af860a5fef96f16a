package net.lantetix.phone.mvp.presenter;

/**
 * The presenter to deal with behaviors of the search fragment list.
 */
public interface ISearchListPresenter extends ILifecyclePresenter {
    /**
     * Same setter pair as IFullscreenPresenter: a news id and a category id.
     */
    void searchById(long newsId);

    void searchByKeyword(String categoryId);
}
