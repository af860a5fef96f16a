package net.lantetix.phone.modules.barcode.multi;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import net.lantetix.ETStarCN.R;

/**
 *
 * A DecoratedBarcodeView for multi-barcode scanning. Its MultiBarcodeView
 * is set to a MultiDecodeFactory.
 *
 */
public class DecoratedMultiBarcodeView extends DecoratedBarcodeView {

    private MultiBarcodeView barcodeView;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    public DecoratedMultiBarcodeView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @see #DecoratedMultiBarcodeView(Context, AttributeSet, int)
     */
    public DecoratedMultiBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for the view.
     * Can be 0 to not look for defaults.
     */
    public DecoratedMultiBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * A default initialization.
     */
    private void initViews(Context context) {
        // The layout's zxing_barcode_surface must be a MultiBarcodeView, or the cast throws. If
        // the view is absent, barcodeView is null and every method below throws
        // NullPointerException.
        barcodeView = (MultiBarcodeView) findViewById(R.id.zxing_barcode_surface);
    }

    /**
     * Overrided to set MultiDecodeFactory into BarcodeView.
     */
    @Override
    public void initializeFromIntent(Intent intent) {
        // Each call installs a new factory. If a decode thread is already running, it gets a
        // decoder from this factory at once.
        super.initializeFromIntent(intent);

        // ---- set up MultiDecodeFactory
        barcodeView.setMultiDecodeFactory(new MultiDecodeFactory());
    }

    /**
     * Starts multi-decoding and delivers the results to the given listener.
     *
     * @param listener - callback to receive result.
     */
    public void setMultiResultListener(MultiResultListener listener) {
        // Setting a listener turns decoding on and restarts the decode thread. The new listener
        // replaces any earlier one.
        barcodeView.setMultiResultListener(listener);
    }

    /**
     * Pause the multi-decoding thread.
     */
    public void pauseMultiDecoding() {
        // Clears the listener and stops the thread. Decoding stays off until
        // setMultiResultListener is called again.
        barcodeView.stopDecoding();
    }
}
