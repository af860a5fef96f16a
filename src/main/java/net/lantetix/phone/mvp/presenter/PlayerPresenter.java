package net.lantetix.phone.mvp.presenter;

/**
 * Holds the callback type a player view receives through VideoPlayerView.setPresenterCallback.
 */
public interface PlayerPresenter {

    interface Callback {
    }
}
