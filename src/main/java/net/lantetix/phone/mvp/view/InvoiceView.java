/*
 * Adds invoice prize lists, a single result, load errors and an empty state to refresh control.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;

public interface InvoiceView extends RefreshView {

    void showPrizes(ArrayList<InvoicePrizeBean.InvoiceBean> results);

    void showInvoiceResult(InvoiceResBean res);

    void showLoadError();

    void showEmpty();
}
