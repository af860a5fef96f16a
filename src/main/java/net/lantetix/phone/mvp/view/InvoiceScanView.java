/*
 * Shows per-item state for invoice prize checks: hidden, loading, error, shown, or shown with its
 * result.
 */
package net.lantetix.phone.mvp.view;

import net.lantetix.phone.modules.InvoicePrizeChecker;

public interface InvoiceScanView {

    void hideAll();

    void hideItem(InvoicePrizeChecker.InvoiceQuery item);

    void showError(InvoicePrizeChecker.InvoiceQuery item);

    void showLoading(InvoicePrizeChecker.InvoiceQuery item);

    void showItemDetail(InvoicePrizeChecker.InvoiceQuery item, InvoicePrizeChecker.PrizeResult result);

    void showItem(InvoicePrizeChecker.InvoiceQuery item);

    /**
     * Receives a position and a total rather than a percentage.
     */
    void updateProgress(int index, int count);
}
