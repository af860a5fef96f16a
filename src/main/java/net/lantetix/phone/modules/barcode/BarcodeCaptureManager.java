package net.lantetix.phone.modules.barcode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.i;
import android.view.View;

import com.google.c.p;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.a_2;
import com.journeyapps.barcodescanner.b_2;
import com.journeyapps.barcodescanner.c_2;
import com.journeyapps.barcodescanner.d_2;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.util.Logger;
import net.lantetix.phone.modules.barcode.multi.DecoratedMultiBarcodeView;
import net.lantetix.phone.modules.barcode.multi.MultiResultListener;

//------------------- region of net.lantetix.phone.modules.barcode.BarcodeCaptureManager ------------------

/**
 *
 * Captures barcodes through a DecoratedBarcodeView.
 *
 */
public class BarcodeCaptureManager extends d_2 {

    private static final String       TAG = "a";
    private static final String[]     CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    private boolean                   stopped;
    /**
     * This flag is never cleared, so the permission request is made at most once per manager.
     * Later calls without a grant do nothing.
     */
    private boolean                   permissionRequested = false;
    private boolean                   torchOn;
    private Activity                  activity;
    private i                         fragment;
    private Mode                      scanMode = Mode.SINGLE;
    private DecoratedBarcodeView      barcodeViewContainer;
    private BarcodeView               barcodeView;
    private CustomViewfinderView      viewfinder;
    private DecoratedBarcodeView.a_2  torchListener;
    private ResultCallback            resultCallback;
    private Handler                   handler = new Handler();

    /**
     * The container's viewfinder must be a CustomViewfinderView, or the cast in initBarcodeView
     * throws ClassCastException.
     */
    public BarcodeCaptureManager(i fragment, DecoratedBarcodeView barcodeViewContainer, Mode scanMode) {

        super(fragment.p(), barcodeViewContainer);
        this.fragment = fragment;
        this.barcodeViewContainer = barcodeViewContainer;
        this.scanMode = scanMode;
        this.activity = fragment.p();
        initBarcodeView();
    }

    private void initBarcodeView() {

        this.viewfinder = (CustomViewfinderView) barcodeViewContainer.getViewFinder();
        this.barcodeView = barcodeViewContainer.getBarcodeView();
        this.barcodeView.a(statusListener);
    }

    @Override
    public void c() {
        // Below API 23 the camera permission is granted at install time, so no runtime request is
        // made.
        if (Build.VERSION.SDK_INT >= 23) {
            requestCameraPermission();
        } else {
            barcodeView.e();
            // Re-applies the torch state after starting, because d() switches the torch off but
            // leaves torchOn set.
            syncTorchState();
        }
    }

    @Override
    public void  d() {
        barcodeView.d();
        // This uses the same call as disableTorch but keeps torchOn true, so the next c() turns
        // the torch back on through syncTorchState.
        if (torchOn) {
            barcodeViewContainer.e();
        }
    }

    @Override
    public void b() {

        // MULTIPLE works only when the container is a DecoratedMultiBarcodeView. Any other
        // container gets a warning and no decoding.
        switch (this.scanMode) {
            case CONTINUOUS: {
                // ==== decodeContinuous ====
                barcodeViewContainer.b(singleListener);
                break;
            }

            case MULTIPLE: {
                // ==== performing a multi-barcode ====
                if (this.barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
                    ((DecoratedMultiBarcodeView) this.barcodeViewContainer)
                            .setMultiResultListener(multiListener);
                } else {
                    Logger.logWarn(TAG, "[decode] not a DecoratedMultiBarcodeView!!");
                }
                break;
            }

            // SINGLE, and any mode not listed above, ends up here.
            default: {
                // ==== decodeSingle ====
                barcodeViewContainer.a(singleListener);
            }
        }
    }

    @Override
    protected void h() {
        // intentionally does nothing
    }

    /**
     * (Re)request camera permission.
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        if (android.support.v4.a.a_2.a(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            barcodeView.e();
            syncTorchState();
        } else if (!permissionRequested) {
            // The request goes through the fragment when one is set, otherwise through the
            // activity. Both paths use the request code from i().
            if (fragment == null) {
                android.support.v4.app.a_2.a(activity, CAMERA_PERMISSIONS, i());
            } else {
                fragment.a(CAMERA_PERMISSIONS, i());
            }
            // The flag is set whether or not the user grants the permission.
            permissionRequested = true;
        }
    }

    /**
     * Clears the shown result and then restarts decoding. For a multi container, setting the
     * listener starts a new decode thread. Other containers go back through c(), which may request
     * the permission again.
     */
    public void resumeScanning() {

        stopped = false;
        viewfinder.setResultBitmapNoOpacity(null);
        viewfinder.setResultPoints(null);
        if (barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
            ((DecoratedMultiBarcodeView) barcodeViewContainer).setMultiResultListener(multiListener);
        } else {
            c();
        }
    }

    public void pauseScanning() {
        // Set before pausing, so results already on their way to the listeners are dropped.
        stopped = true;
        if (barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
            ((DecoratedMultiBarcodeView) barcodeViewContainer).pauseMultiDecoding();
        } else {
            d();
        }
    }

    public void setTorchListener(DecoratedBarcodeView.a_2 torchListener) {
        this.torchListener = torchListener;
        this.barcodeViewContainer.setTorchListener(this.torchListener);
    }

    public void enableTorch() {
        torchOn = true;
        barcodeViewContainer.d();
    }

    public void disableTorch() {
        torchOn = false;
        barcodeViewContainer.e();
    }

    private void syncTorchState() {
        if (!torchOn) return;
        // The torchOn flag is checked again when the task fires, so a disableTorch call within the
        // 500 ms wins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (torchOn) {
                    Logger.logDebug(TAG, "[syncTorchState] run torch on...");
                    barcodeViewContainer.d();
                }
            }
        }, 500);
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * The bitmap is set before the points, so the single redraw from setResultPoints shows both.
     */
    public void showResult(b_2 result) {
        viewfinder.setResultBitmapNoOpacity(result.a());
        viewfinder.setResultPoints(result.d());
    }

    /**
     * Callback when a result is obtained...
     */
    public interface ResultCallback {
        /**
         * The returned boolean is never read by this class.
         */
        boolean onResult(ArrayList<b_2> results);
    }

    /**
     * An enum of mode for scanning barcode.
     */
    public enum Mode {

        SINGLE, // a method which scans barcode once per time
        CONTINUOUS, // a method to scan barcode continuously, only with a single result
        MULTIPLE    // a method to scan barcode continuously, with multiple results
    }

    // ------------------- barcode decoder (SINGLE, CONTINUOUS) --------------------------

    private a_2 singleListener = new a_2() {
        @Override
        public void a(b_2 result) {

            // Results can still arrive after pauseScanning, and this check discards them.
            if (stopped) {
                Logger.logDebug(TAG, "[barcodeResult] stopping decoding thread, skip result!");
                return;
            }

            if (result == null) {
                return;
            }

            String resultText = result.b();
            if (resultText == null) {
                return;
            }

            Logger.logDebug(TAG, "[barcodeResult] resultText: ", resultText);
            if (resultCallback != null) {
                // A single result is wrapped in a one-element list so both scan paths share one
                // callback.
                ArrayList<b_2> results = new ArrayList<>(1);
                results.add(result);
                resultCallback.onResult(results);
            }
        }

        @Override
        public void a(List<p> resultPoints) {
        }
    };

    // ------------------- barcode decoder (MULTIPLE) --------------------------

    private MultiResultListener  multiListener = new MultiResultListener() {
        @Override
        public void onBarcodes(ArrayList<b_2> results) {

            // Mirrors the single-scan check. Frames already decoded when pauseScanning ran are
            // dropped here.
            if (stopped) {
                Logger.logDebug(TAG, "[barcodeResult] stopping multi-decoding thread, skip result!");
                return;
            }

            if (resultCallback != null) {
                resultCallback.onResult(results);
            }
        }

        @Override
        public void onResultPoints(List<p> resultPoints) {
        }
    };

    // ------------------- barcode capture view --------------------------

    private c_2.a_2 statusListener = new c_2.a_2() {

        @Override
        public void a() {
        }

        @Override
        public void b() {
            // change the status view to show up
            barcodeViewContainer.getStatusView().setVisibility(View.VISIBLE);
        }

        @Override
        public void a(Exception e) {
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
        }
    };
}
