package net.lantetix.phone.mvp.presenter;

/**
 * Presenter for TV-wall fragments.
 */
public interface ITvWallFramePresenter extends ILifecyclePresenter {
    /**
     * Note the plural: ITvWallPresenter has a separate singular loadTvWall.
     */
    void loadTvWalls();
}
