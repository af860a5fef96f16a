package net.lantetix.phone.modules.barcode.multi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 *
 * A factory to create MultiDecoder(s)...
 *
 */
public class MultiDecodeFactory {

    private Map<DecodeHintType,?> hints;
    private Collection<BarcodeFormat> possibleFormats;
    private String       characterSet;

    /**
     * Hints are layered in order: baseHints, then this.hints, then possibleFormats and
     * characterSet, with each later layer overriding the earlier ones. baseHints must not be null,
     * because putAll would throw.
     */
    public MultiDecoder buildDecoder(Map<DecodeHintType, ?> baseHints) {

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

        hints.putAll(baseHints);

        // Explicitly provided hints take precedence
        if (this.hints != null) {
            hints.putAll(this.hints);
        }

        if (possibleFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // the decoder hands the hints collected above to the reader on every decode
        QRCodeMultiReader multiReader = new QRCodeMultiReader();

        return new MultiDecoder(multiReader, hints);
    }
}
