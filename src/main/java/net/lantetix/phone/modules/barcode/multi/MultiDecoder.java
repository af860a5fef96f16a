/*
 * Binarizes a luminance source with HybridBinarizer and runs QRCodeMultiReader with the stored
 * hints. It returns every code found, or null when there are none. It also holds the result points
 * that ResultPointCollector adds during decoding. That list is cleared at the start of each decode
 * and is read only as a copy.
 */
package net.lantetix.phone.modules.barcode.multi;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * A lightweight wrapper around the multi-barcode reader.
 *
 */
public class MultiDecoder {

    private QRCodeMultiReader reader;
    private Map<DecodeHintType, ?> hints;
    /**
     * Filled through addResultPoint while decodeMultiple runs.
     */
    private List<ResultPoint> results = new ArrayList<>();

    public MultiDecoder(QRCodeMultiReader  reader, Map<DecodeHintType, ?> hints) {
        this.reader = reader;
        this.hints = hints;
    }

    public Result[] decode(LuminanceSource source) {
        BinaryBitmap bitmap = toBinaryBitmap(source);
        Result[] result = decodeBitmap(bitmap);
        if (result != null){
            // Found the barcodes successfully...
            return result;
        } else {
            return null;
        }
    }

    private BinaryBitmap toBinaryBitmap(LuminanceSource source) {
        LuminanceSource lum = source;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(lum));
        return bitmap;
    }

    private Result[] decodeBitmap(BinaryBitmap bitmap) {

        Result[] codes = null;
        results.clear();
        try {
            // Any exception, including the one thrown when no code is found, leaves codes null.
            // The reset in finally runs either way.
            codes = reader.decodeMultiple(bitmap, hints);

        } catch (Exception exception) {
            // decoding failures are ignored
        } finally {
            reader.reset();
        }
        return codes;
    }

    public List<ResultPoint> getResultPoints() {
        // Copied so the caller's list is unaffected when the next decode clears this one.
        List<ResultPoint> cloned = new ArrayList<>(results);
        return cloned;
    }

    public void addResultPoint(ResultPoint resultPoint) {
        results.add(resultPoint);
    }

}
