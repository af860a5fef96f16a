/*
 * Forwards each possible result point that the reader reports to the MultiDecoder set through
 * setDecoder. Points reported before a decoder is set are dropped.
 */
package net.lantetix.phone.modules.barcode.multi;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes result points reported during decoding to the MultiDecoder.
 */
public class ResultPointCollector implements ResultPointCallback {

    private MultiDecoder decoder;

    public void setDecoder(MultiDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (decoder != null) {
            decoder.addResultPoint(point);
        }
    }
}
