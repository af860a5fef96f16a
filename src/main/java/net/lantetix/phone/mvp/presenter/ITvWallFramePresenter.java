package net.lantetix.phone.mvp.presenter;

/**
 * Presenter for TV-wall fragments.
 */
public interface ITvWallFramePresenter extends ILifecyclePresenter {
    void loadTvWalls();
}
