/*
 * Shows prize results for one playback id and updates the playback and result counts.
 */
package net.lantetix.phone.mvp.view;

import java.util.ArrayList;

import net.lantetix.phone.modules.InvoicePrizeChecker;

public interface ResultsView {

    void showResults(String playbackId, ArrayList<InvoicePrizeChecker.PrizeResult> results);

    void updateCount(int playbackCount, int resultsCount);

    void clearResults();
}
