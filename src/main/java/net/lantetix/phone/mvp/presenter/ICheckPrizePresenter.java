package net.lantetix.phone.mvp.presenter;

import java.util.ArrayList;

import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.MediaPlayerSource;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;

/**
 * 對發票號碼進行中獎確認的presenter
 */
public interface ICheckPrizePresenter extends ILifecyclePresenter {
    /**
     * 查詢結果
     */
    ArrayList<InvoicePrizeChecker.PrizeResult> getPrizeNumbers();

    /**
     * compare後面四個字元的號碼
     */
    void checkInvoice(String invoiceHead);

    /**
     * 號碼一旦有更換，就要把號碼丟給 player ，讓他存下來
     */
    void showInvoice(InvoicePrizeBean.InvoiceBean invoice);

    /**
     * source of media player
     */
    void setMediaPlayerSource(MediaPlayerSource mediaPlayerSource);
}
