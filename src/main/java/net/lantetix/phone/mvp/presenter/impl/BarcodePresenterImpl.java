/*
 * Turns camera barcode scans into invoice prize checks and drives the scan screen's view. The
 * scanner hands each batch of decoded codes to scanCallback. The callback picks the first code
 * that passes isValidResult and gives it to updateResult, which parses the invoice number, year
 * and month, asks the prize checker for a level, plays a sound, updates the view and pauses
 * scanning for any level but None. A one-second cooldown flag, shared with resetRunnable, makes
 * updateResult ignore results after each handled one. setCaptureManager must run before the
 * lifecycle and scan methods, and setPrizeChecker before the first valid result, because both
 * fields are used without null checks.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.MediaPlayerSource;
import net.lantetix.phone.modules.barcode.BarcodeCaptureManager;
import net.lantetix.phone.mvp.presenter.IBarcodePresenter;
import net.lantetix.phone.mvp.view.InvoiceScanView;
import net.lantetix.phone.util.Logger;

public class BarcodePresenterImpl implements IBarcodePresenter {

    private static final String TAG = BarcodePresenterImpl.class.getSimpleName();

    private InvoiceScanView view;
    private InvoicePrizeChecker prizeChecker;
    private BarcodeCaptureManager scanner;
    private MediaPlayerSource mediaPlayerSource;
    /**
     * True while a result may be acted on; updateResult clears it, and resetRunnable sets it again
     * one second later.
     */
    private boolean resultEnabled = true;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter.
     */
    private Handler handler = new Handler();

    // 避免連續偵測結果，一秒內第一次被偵測到的結果為主，忽略後面內容
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resultEnabled = true;
        }
    };

    /**
     * Empty texts are skipped but remembered, and the loop stops at the first valid code. It
     * returns true whenever a valid code reaches updateResult, even if the cooldown then ignores
     * it. With no valid code, the view is cleared only when some code had empty text, so a batch
     * of only invalid non-empty codes leaves the view unchanged.
     */
    private BarcodeCaptureManager.ResultCallback scanCallback = new BarcodeCaptureManager.ResultCallback() {
        @Override
        public boolean onResult(ArrayList<BarcodeResult> results) {
            boolean hasEmptyResult = false;
            BarcodeResult validResult = null;
            for (BarcodeResult item : results) {
                String content = item.getText();
                Logger.logDebug(TAG, "result: ", content);
                if (TextUtils.isEmpty(content)) {
                    hasEmptyResult = true;
                    continue;
                }
                if (isValidResult(item.getBarcodeFormat(), content)) {
                    validResult = item;
                    break;
                }
            }
            if (validResult != null) {
                updateResult(validResult);
                return true;
            } else {
                if (hasEmptyResult) {
                    view.hideAll();
                }
                return false;
            }
        }
    };

    public BarcodePresenterImpl(InvoiceScanView view) {
        this.view = view;
    }

    @Override
    public void setPrizeChecker(InvoicePrizeChecker module) {
        prizeChecker = module;
    }

    @Override
    public void setCaptureManager(BarcodeCaptureManager result) {
        scanner = result;
        // Results reach this presenter only after this call attaches the callback.
        scanner.setResultCallback(scanCallback);
    }

    @Override
    public void setMediaPlayerSource(MediaPlayerSource mediaPlayerSource) {
        this.mediaPlayerSource = mediaPlayerSource;
    }

    @Override
    public void onResume() {
        scanner.onResume();
    }

    @Override
    public void onPause() {
        scanner.onPause();
        if (mediaPlayerSource != null) {
            mediaPlayerSource.release();
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the pending reset keeps resetRunnable from running on the handler after the
        // presenter is destroyed.
        handler.removeCallbacks(resetRunnable);
        scanner.onDestroy();
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        scanner.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startScan() {
        scanner.decode();
    }

    @Override
    public void stopScan() {
        scanner.resumeScanning();
    }

    /**
     * Every non-QR format is accepted unchanged. A QR code is rejected when it starts with "**",
     * is shorter than 77 characters, lacks letters at indexes 0 and 1, or has a non-digit anywhere
     * in indexes 2 through 16. The length test comes before charAt and substring, so those calls
     * stay in range.
     */
    private boolean isValidResult(BarcodeFormat format, String content) {
        if (format == BarcodeFormat.QR_CODE) {
            // 排除一些無效的QR CODE
            if (content.startsWith("**")) {
                return false;
            }
            if (content.length() < 77) {
                return false;
            }
            if (!Character.isLetter(content.charAt(0)) ||
                    !Character.isLetter(content.charAt(1)) ||
                    !TextUtils.isDigitsOnly(content.substring(2, 17))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads fixed positions: characters 0 to 9 become the number, 10 to 12 the year and 13 to 14
     * the month. For example, "AB12345678" followed by "12304" gives number "AB12345678", year 123
     * and month 4. Empty text, text shorter than 15 characters, or a non-numeric year or month
     * returns null.
     */
    private InvoicePrizeChecker.InvoiceQuery parseInvoice(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            return null;
        }

        InvoicePrizeChecker.InvoiceQuery query = new InvoicePrizeChecker.InvoiceQuery();
        try {
            query.setNumber(scanResult.substring(0, 10));
            query.setYear(Integer.valueOf(scanResult.substring(10, 13)));
            query.setMonth(Integer.valueOf(scanResult.substring(13, 15)));
            return query;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Text that fails to parse is logged and dropped, whether or not the cooldown is active. Only
     * level None keeps the scanner running and shows loading. Expired, NotAnnounced and any other
     * level pause the scanner and show the code on it, and any other level plays R.raw.sound
     * instead of the beep.
     */
    private void updateResult(BarcodeResult result) {
        InvoicePrizeChecker.InvoiceQuery query = parseInvoice(result.getText());
        if (query == null) {
            Logger.logWarn(TAG, "[updateResult] failed to parse scan result: ", result.getText());
            return;
        }
        if (resultEnabled) {
            InvoicePrizeChecker.PrizeResult prize = prizeChecker.checkPrize(query);
            InvoicePrizeChecker.PrizeLevel prizeLevel = prize.getLevel();
            if (prizeLevel == InvoicePrizeChecker.PrizeLevel.None) {
                playBeep(R.raw.zxing_beep);
                view.showLoading(query);
            } else if (prizeLevel == InvoicePrizeChecker.PrizeLevel.Expired) {
                playBeep(R.raw.zxing_beep);
                scanner.pauseScanning();
                scanner.showResult(result);
                view.showError(query);
            } else if (prizeLevel == InvoicePrizeChecker.PrizeLevel.NotAnnounced) {
                playBeep(R.raw.zxing_beep);
                scanner.pauseScanning();
                scanner.showResult(result);
                view.hideItem(query);
            } else {
                playBeep(R.raw.sound);
                scanner.pauseScanning();
                scanner.showResult(result);
                view.showItemDetail(query, prize);
            }
            // Runs for every level, after the call that depends on the level.
            view.showItem(query);
            view.updateProgress(prizeChecker.getRecordCount(), prizeChecker.getPrizeCount());

            // 開啟偵測結果CD
            resultEnabled = false;
            // The cooldown starts only after a handled result; a result parsed within that second
            // is dropped, not queued.
            handler.postDelayed(resetRunnable, 1000L);
        }
    }

    /**
     * Does nothing until setMediaPlayerSource has supplied a player source.
     */
    private void playBeep(int rawId) {
        if (mediaPlayerSource != null) {
            mediaPlayerSource.createPlayer(rawId);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
