package net.lantetix.phone.modules.barcode.multi;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Callback API for multiple barcode scanning.
 *
 */
public interface MultiResultListener {

    /**
     * Callback API, called when one or more barcode images are found
     * from camera preview.
     *
     * @param results
     */
    void onBarcodes(ArrayList<BarcodeResult> results);

    /**
     * Callback API, called when 'possible result points' are found from camera preview.
     */
    void onResultPoints(List<ResultPoint> resultPoints);
}
