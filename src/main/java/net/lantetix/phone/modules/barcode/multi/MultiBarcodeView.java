package net.lantetix.phone.modules.barcode.multi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lantetix.ETStarCN.R;

/**
 *
 * A BarcodeView that decodes several barcodes per preview frame.
 *
 */
public class MultiBarcodeView extends BarcodeView {

    private static final String TAG = MultiBarcodeView.class.getSimpleName();
    private DecodeThread  decodeThread;
    private MultiDecodeFactory decodeFactory;
    private boolean decoding;
    private MultiResultListener resultListener;
    private Handler handler;

    /**
     * Constructor to use when creating this view programmatically. Use this one when you
     * can't inflate the view from an XML layout.
     *
     * @param context - the application's context.
     */
    public MultiBarcodeView(Context context) {
        super(context);
        initHandler();
    }

    /**
     * Constructor called by Android framework. Called when inflating an XML layout document.
     *
     * @param context - the application's context.
     * @param attrs - the layout attributes.
     */
    public MultiBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    /**
     * Constructor called by Android framework. Called when inflating a view from an XML layout
     * document, which has a style attribute.
     *
     * @param context - the application's context.
     * @param attrs - the layout attributes.
     * @param defStyleAttr - an attribute in the current theme that contains a
     * reference to a style resource that supplies default values for the view.
     */
    public MultiBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    private void initHandler() {
        // A handler built from a callback uses the looper of the thread constructing this view, so
        // results are delivered on that thread.
        handler = new Handler(handlerCallback);
    }

    /**
     * Set a DecodeFactory used for multi-barcode scanning.
     */
    public void setMultiDecodeFactory(MultiDecodeFactory decodeFactory) {
        Util.validateMainThread();
        this.decodeFactory = decodeFactory;

        // A running thread gets the new decoder without being restarted.
        if (decodeThread != null) {
            decodeThread.setDecoder(createDecoder());
        }
    }

    public void setMultiResultListener(MultiResultListener listener) {
        decoding = true;
        resultListener = listener;
        startMultiDecode();
    }

    /**
     * Stops any running decode thread and starts a new one while decoding is enabled.
     */
    private void startMultiDecode() {

        Log.d(TAG, "[startMultiDecodeThread]");
        // Always stopping first guarantees at most one DecodeThread exists.
        stopMultiDecode();

        // If isPreviewActive() is false here, the override of previewStarted() starts the thread later. This lets the
        // listener and the camera become ready in either order.
        if (decoding && isPreviewActive()) {
            Log.d(TAG, "[startMultiDecodeThread] @@@");
            decodeThread = new DecodeThread(getCameraInstance(), createDecoder(), handler);
            // The crop rect is read once, when the thread starts. Later changes apply only after a
            // restart.
            decodeThread.setCropRect(getPreviewFramingRect());
            decodeThread.start();
        }
    }

    private void stopMultiDecode() {
        Log.d(TAG, "[stopMultiDecodeThread]");

        if (decodeThread != null) {
            decodeThread.stop();
            decodeThread = null;
        }
    }

    /**
     * Each decoder gets a fresh collector, which is linked back after the build so reported points
     * reach that same decoder.
     */
    private MultiDecoder createDecoder() {

        if (decodeFactory == null) {
            decodeFactory = createDecodeFactory();
        }

        ResultPointCollector resultPointCollector = new ResultPointCollector();
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCollector);

        MultiDecoder decoder = decodeFactory.buildDecoder(hints);
        resultPointCollector.setDecoder(decoder);
        return decoder;
    }

    private MultiDecodeFactory createDecodeFactory() {
        return new MultiDecodeFactory();
    }

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == R.id.zxing_decode_succeeded) {
                ArrayList<BarcodeResult> results = (ArrayList<BarcodeResult>) message.obj;
                // The decoding check drops results that were queued before stopDecoding() turned decoding
                // off.
                if (results != null && resultListener != null && decoding) {
                    resultListener.onBarcodes(results);
                }
                return true;
            } else if (message.what == R.id.zxing_decode_failed) {
                // Failed. Next preview is automatically tried.
                return true;
            } else if (message.what == R.id.zxing_possible_result_points) {
                List<ResultPoint> resultPoints = (List<ResultPoint>) message.obj;
                if (resultListener != null && decoding) {
                    resultListener.onResultPoints(resultPoints);
                }
                return true;
            }
            // Returns false for message codes not handled above.
            return false;
        }
    };

    @Override
    protected void previewStarted() {
        super.previewStarted();
        // Runs after the parent's previewStarted(), the other point where the start condition in
        // startMultiDecode may have become true.
        startMultiDecode();
    }

    @Override
    public void stopDecoding() {
        // The flag and listener are cleared before the thread stops, so messages still queued on
        // the handler are ignored.
        decoding = false;
        resultListener = null;
        stopMultiDecode();
    }

    @Override
    public void pause() {
        // The decode thread is stopped before the parent's pause() runs.
        stopMultiDecode();
        super.pause();
    }
}
