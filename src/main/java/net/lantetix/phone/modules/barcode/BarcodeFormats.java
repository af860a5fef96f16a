package net.lantetix.phone.modules.barcode;

/**
 *
 * Barcode formats (used for barcode scanning).
 *
 */
public class BarcodeFormats {

    /**
     * These are single-element arrays of format names. The fields are not final and can be
     * reassigned.
     */
    public static String[] CODE39_FORMATS = new String[] { "CODE_39" };
    public static String[] QR_FORMATS = new String[] { "QR_CODE" };
}
