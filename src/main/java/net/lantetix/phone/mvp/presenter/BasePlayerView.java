package net.lantetix.phone.mvp.presenter;

/**
 * base of player view
 */
public interface BasePlayerView {
    void onPrepare();

    void onStart();

    void onStop();

    void onDestroy();

    /**
     * A view method, separate from ILifecyclePresenter.onPause on presenters.
     */
    void onPause();
}
