package net.lantetix.phone.modules.barcode.multi;

import com.google.c.a_2;
import com.google.c.e_2;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 *
 * A factory to create MultiDecoder(s)...
 *
 */
public class MultiDecodeFactory {

    private Map<e_2,?> hints;
    private Collection<a_2> possibleFormats;
    private String       characterSet;

    /**
     * Hints are layered in order: baseHints, then this.hints, then possibleFormats and
     * characterSet, with each later layer overriding the earlier ones. baseHints must not be null,
     * because putAll would throw.
     */
    public MultiDecoder buildDecoder(Map<e_2, ?> baseHints) {

        Map<e_2, Object> hints = new EnumMap<>(e_2.class);

        hints.putAll(baseHints);

        // Explicitly provided hints take precedence
        if (this.hints != null) {
            hints.putAll(this.hints);
        }

        if (possibleFormats != null) {
            hints.put(e_2.POSSIBLE_FORMATS, possibleFormats);
        }
        if (characterSet != null) {
            hints.put(e_2.CHARACTER_SET, characterSet);
        }

        // the reader is created without the hints collected above
        com.google.c.g.a.a_2 multiReader = new com.google.c.g.a.a_2();

        return new MultiDecoder(multiReader);
    }
}
