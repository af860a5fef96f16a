package net.lantetix.phone.mvp.presenter;

/**
 * The presenter to deal with pull-to-refresh behaviors.
 */
public interface IPullRefreshPresenter extends ILifecyclePresenter {
}
