package net.lantetix.phone.modules.barcode.multi;

import com.google.c.c.j;
import com.google.c.c_2;
import com.google.c.h_2;
import com.google.c.n;
import com.google.c.p;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A lightweight wrapper around the multi-barcode reader.
 *
 */
public class MultiDecoder {

    private com.google.c.g.a.a_2 reader;
    /**
     * Filled by ResultPointCollector and cleared at the start of every decode, so it holds only
     * the latest frame's points.
     */
    private List<p> results = new ArrayList<>();

    public MultiDecoder(com.google.c.g.a.a_2  reader) {
        this.reader = reader;
    }

    public n[] decode(h_2 source) {
        c_2 bitmap = toBinaryBitmap(source);
        n[] result = decodeBitmap(bitmap);
        if (result != null){
            // Found the barcodes successfully...
            return result;
        } else {
            return null;
        }
    }

    private c_2 toBinaryBitmap(h_2 source) {
        h_2 lum = source;
        c_2 bitmap = new c_2(new j(lum));
        return bitmap;
    }

    private n[] decodeBitmap(c_2 bitmap) {

        n[] codes = null;
        results.clear();
        try {
            codes = reader.b(bitmap);

        } catch (Exception exception) {
            // decoding failures are ignored
        } finally {
            // Runs after every attempt, whether it succeeds or fails.
            reader.a();
        }
        // Null both when nothing is found and when the reader throws.
        return codes;
    }

    public List<p> getResultPoints() {
        // Returns a copy, so the caller's list does not change when the next frame adds points.
        List<p> cloned = new ArrayList<>(results);
        return cloned;
    }

    public void addResultPoint(p resultPoint) {
        results.add(resultPoint);
    }

}
