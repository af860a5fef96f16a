package net.lantetix.phone.mvp.presenter;

/**
 * base of player view
 */
public interface BasePlayerView {
    void showPlayerControls();

    void hidePlayerControls();

    void onPlayerPrepared();

    void onPlayerReleased();

    /**
     * A view method, separate from ILifecyclePresenter.onPause on presenters.
     */
    void onPause();
}
