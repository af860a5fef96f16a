/*
 * Holds one draw's prize numbers and matches typed digits against them. showInvoice stores the
 * draw and flattens it into prizeResults: one entry per number, in Super, Special, First and
 * AddSixth order, each with the draw's year, months, redeem dates and tier amount. checkInvoice
 * reports, for each entry index, how many leading typed digits match that number's last three.
 * Once exactly three digits are typed, it lists the full matches or clears the results.
 * showInvoice must run before checkInvoice, which reads prizeResults without a null check.
 */
package net.lantetix.phone.mvp.presenter.impl;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.MediaPlayerSource;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.presenter.ICheckPrizePresenter;
import net.lantetix.phone.mvp.view.ResultsView;

public class CheckPrizePresenterImpl implements ICheckPrizePresenter {

    private ResultsView view;
    private MediaPlayerSource mediaPlayerSource;
    private InvoicePrizeBean.InvoiceBean invoice;
    private ArrayList<InvoicePrizeChecker.PrizeResult> prizeResults;

    public CheckPrizePresenterImpl(ResultsView view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setMediaPlayerSource(MediaPlayerSource mediaPlayerSource) {
        this.mediaPlayerSource = mediaPlayerSource;
    }

    @Override
    public void onPause() {
        if (mediaPlayerSource != null) {
            mediaPlayerSource.release();
        }
    }

    @Override
    public void showInvoice(InvoicePrizeBean.InvoiceBean invoice) {
        this.invoice = invoice;
        buildPrizeResults();
    }

    @Override
    public ArrayList<InvoicePrizeChecker.PrizeResult> getPrizeNumbers() {
        return prizeResults;
    }

    @Override
    public void checkInvoice(String threeDigits) {
        if (threeDigits == null) {
            return;
        }

        ArrayList<InvoicePrizeChecker.PrizeResult> results = null;
        // Results are collected only for exactly three digits. Shorter input only updates the
        // per-row counts, and longer input compares its first three digits without collecting
        // anything.
        if (threeDigits.length() == 3) {
            results = new ArrayList<>();
        }
        int size = prizeResults.size();
        for (int i = 0; i < size; i++) {
            InvoicePrizeChecker.PrizeResult result = prizeResults.get(i);
            int count = countMatchingDigits(result.getPrizeNo(), threeDigits);
            // i is the position in prizeResults, the same list getPrizeNumbers returns, so the
            // view's rows must follow that order.
            view.updateCount(i, count);
            if (results != null) {
                if (count == 3) {
                    results.add(result);
                }
            }
        }
        if (results != null) {
            if (results.size() == 0) {
                // Three digits with no full match clear any earlier results.
                view.clearResults();
            } else {
                // mediaPlayerSource must already be set through setMediaPlayerSource; this call has
                // no null check.
                mediaPlayerSource.createPlayer(R.raw.sound);
                view.showResults(threeDigits, results);
            }
        }
    }

    /**
     * Builds a new list on each showInvoice call, so a new invoice replaces the old entries rather
     * than adding to them. Each tier's amount is read once and shared by all numbers of that tier.
     */
    private void buildPrizeResults() {
        prizeResults = new ArrayList<>();
        List<String> superPrize = invoice.getSuperPrizeNo();
        String superPrizeAmt = invoice.getPrize().getSuperPrize().getAmt();
        for (String superPrizeNo : superPrize) {
            InvoicePrizeChecker.PrizeResult prizeResult = createPrizeResult(InvoicePrizeChecker.PrizeLevel.Super, superPrizeNo, superPrizeAmt);
            prizeResults.add(prizeResult);
        }
        List<String> specialPrize = invoice.getSpcPrizeNo();
        String specialPrizeAmt = invoice.getPrize().getSpcPrize().getAmt();
        for (String specialPrizeNo : specialPrize) {
            InvoicePrizeChecker.PrizeResult prizeResult = createPrizeResult(InvoicePrizeChecker.PrizeLevel.Special, specialPrizeNo, specialPrizeAmt);
            prizeResults.add(prizeResult);
        }
        List<String> firstPrize = invoice.getFirstPrizeNo();
        String firstPrizeAmt = invoice.getPrize().getFirstPrize().getAmt();
        for (String firstPrizeNo : firstPrize) {
            InvoicePrizeChecker.PrizeResult prizeResult = createPrizeResult(InvoicePrizeChecker.PrizeLevel.First, firstPrizeNo, firstPrizeAmt);
            prizeResults.add(prizeResult);
        }
        List<String> sixthPrize = invoice.getSixPrizeNo();
        String sixthPrizeAmt = invoice.getPrize().getSixthPrize().getAmt();
        for (String sixthPrizeNo : sixthPrize) {
            InvoicePrizeChecker.PrizeResult prizeResult = createPrizeResult(InvoicePrizeChecker.PrizeLevel.AddSixth, sixthPrizeNo, sixthPrizeAmt);
            prizeResults.add(prizeResult);
        }
    }

    /**
     * Entries from one invoice differ only in level, number and amount.
     */
    private InvoicePrizeChecker.PrizeResult createPrizeResult(InvoicePrizeChecker.PrizeLevel level, String number, String amount) {
        InvoicePrizeChecker.PrizeResult result = new InvoicePrizeChecker.PrizeResult();
        result.setLevel(level);
        result.setYear(invoice.getInvoYear());
        result.setFirstMonth(invoice.getInvoFirstMonth());
        result.setSecondMonth(invoice.getInvoSecondMonth());
        result.setRedeemStart(invoice.getRedeemStart());
        result.setRedeemEnd(invoice.getRedeemEnd());
        result.setPrizeNo(number);
        result.setAmount(amount);
        return result;
    }

    // Compares the typed digits with the start of the target's last three digits
    private int countMatchingDigits(String target, String source) {
        int result = 0;
        int count = Math.min(source.length(), 3);
        int offset = target.length() - 3;
        for (int i = 0; i < count; i++) {
            if (target.charAt(offset + i) == source.charAt(i)) {
                result++;
            } else {
                break;
            }
        }
        return result;
    }
}
