/*
 * Declares a barcode-scanning presenter that also follows the lifecycle. A capture manager, media
 * player source and prize checker are handed in through setters, and the view forwards runtime
 * permission results to it.
 */
package net.lantetix.phone.mvp.presenter;

import net.lantetix.phone.modules.MediaPlayerSource;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.barcode.BarcodeCaptureManager;

/**
 * 條碼掃描器的presenter
 */
public interface IBarcodePresenter extends ILifecyclePresenter {
    /**
     * 條碼掃描。
     */
    void startScan();

    /**
     * Counterpart of startScan; the contract itself sets no required call order between the two.
     */
    void stopScan();

    /**
     * capture manager的搭配
     */
    void setCaptureManager(BarcodeCaptureManager manager);

    /**
     * @param mediaPlayerSource source of media player
     */
    void setMediaPlayerSource(MediaPlayerSource mediaPlayerSource);

    /**
     * 特獎checker
     */
    void setPrizeChecker(InvoicePrizeChecker checker);

    /**
     * 相關權限結果
     */
    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
