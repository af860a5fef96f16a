package net.lantetix.phone.mvp.presenter;

/**
 * base of player view
 */
public interface BasePlayerView {
    void showLoading();

    void hideLoading();

    void showErrorView();

    void hideErrorView();

    /**
     * A view method, separate from ILifecyclePresenter.onPause on presenters.
     */
    void onPause();
}
