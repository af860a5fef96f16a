package net.lantetix.phone.mvp.presenter;

/**
 * The presenter to deal with behaviors of the search fragment list.
 */
public interface ISearchListPresenter extends ILifecyclePresenter {
    void searchById(long id);

    void searchByKeyword(String keyword);
}
