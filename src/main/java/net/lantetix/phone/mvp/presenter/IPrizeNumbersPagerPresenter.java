package net.lantetix.phone.mvp.presenter;

/**
 * presenter of the prize numbers pager
 */
public interface IPrizeNumbersPagerPresenter extends ILifecyclePresenter {
}
