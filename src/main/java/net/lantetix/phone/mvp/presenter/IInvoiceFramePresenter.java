package net.lantetix.phone.mvp.presenter;

/**
 * Invoice list presenter; refreshInvoices sits beside the inherited loadFirstPage.
 */
public interface IInvoiceFramePresenter extends IListBasePresenter {
    void refreshInvoices();
}
