package net.lantetix.phone.modules.barcode.multi;

import com.google.c.p;
import com.google.c.q;

/**
 * Passes result points reported during decoding to the MultiDecoder.
 */
public class ResultPointCollector implements q {

    private MultiDecoder decoder;

    /**
     * Points reported before a decoder is set are dropped.
     */
    public void setDecoder(MultiDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void a(p point) {
        if (decoder != null) {
            decoder.addResultPoint(point);
        }
    }
}
