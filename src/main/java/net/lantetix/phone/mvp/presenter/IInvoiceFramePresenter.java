package net.lantetix.phone.mvp.presenter;

/**
 * Invoice list presenter; reloadList sits beside the inherited loadFirstPage.
 */
public interface IInvoiceFramePresenter extends IListBasePresenter {
    void reloadList();
}
