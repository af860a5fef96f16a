package net.lantetix.phone.mvp.presenter;

/**
 * Presenter for the channel category list.
 */
public interface IChannelCategoryPresenter extends IListBasePresenter {
}
