package net.lantetix.phone.modules.barcode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.CaptureManager;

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
public class BarcodeCaptureManager extends CaptureManager {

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
    private Fragment                  fragment;
    private Mode                      scanMode = Mode.SINGLE;
    private DecoratedBarcodeView      barcodeViewContainer;
    private BarcodeView               barcodeView;
    private CustomViewfinderView      viewfinder;
    private DecoratedBarcodeView.TorchListener torchListener;
    private ResultCallback            resultCallback;
    private Handler                   handler = new Handler();

    /**
     * The container's viewfinder must be a CustomViewfinderView, or the cast in initBarcodeView
     * throws ClassCastException.
     */
    public BarcodeCaptureManager(Fragment fragment, DecoratedBarcodeView barcodeViewContainer, Mode scanMode) {

        super(fragment.getActivity(), barcodeViewContainer);
        this.fragment = fragment;
        this.barcodeViewContainer = barcodeViewContainer;
        this.scanMode = scanMode;
        this.activity = fragment.getActivity();
        initBarcodeView();
    }

    private void initBarcodeView() {

        this.viewfinder = (CustomViewfinderView) barcodeViewContainer.getViewFinder();
        this.barcodeView = barcodeViewContainer.getBarcodeView();
        this.barcodeView.addStateListener(statusListener);
    }

    @Override
    public void onResume() {
        // Below API 23 the camera permission is granted at install time, so no runtime request is
        // made.
        if (Build.VERSION.SDK_INT >= 23) {
            requestCameraPermission();
        } else {
            barcodeView.resume();
            // Re-applies the torch state after starting, because onPause() switches the torch off but
            // leaves torchOn set.
            syncTorchState();
        }
    }

    @Override
    public void  onPause() {
        barcodeView.pause();
        // This uses the same call as disableTorch but keeps torchOn true, so the next onResume() turns
        // the torch back on through syncTorchState.
        if (torchOn) {
            barcodeViewContainer.setTorchOff();
        }
    }

    @Override
    public void decode() {

        // MULTIPLE works only when the container is a DecoratedMultiBarcodeView. Any other
        // container gets a warning and no decoding.
        switch (this.scanMode) {
            case CONTINUOUS: {
                // ==== decodeContinuous ====
                barcodeViewContainer.decodeContinuous(singleListener);
                break;
            }

            case MULTIPLE: {
                // ==== performing a multi-barcode ====
                if (this.barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
                    // after pauseScanning: clears the shown result and the stopped flag, then sets the listener
                    resumeScanning();
                } else {
                    Logger.logWarn(TAG, "[decode] not a DecoratedMultiBarcodeView!!");
                }
                break;
            }

            // SINGLE, and any mode not listed above, ends up here.
            default: {
                // ==== decodeSingle ====
                barcodeViewContainer.decodeSingle(singleListener);
            }
        }
    }

    @Override
    protected void displayFrameworkBugMessageAndExit() {
        // intentionally does nothing
    }

    /**
     * (Re)request camera permission.
     */
    @TargetApi(23)
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            barcodeView.resume();
            syncTorchState();
        } else if (!permissionRequested) {
            // The request goes through the fragment when one is set, otherwise through the
            // activity. Both paths use the request code from getCameraPermissionReqCode().
            if (fragment == null) {
                ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, getCameraPermissionReqCode());
            } else {
                fragment.requestPermissions(CAMERA_PERMISSIONS, getCameraPermissionReqCode());
            }
            // The flag is set whether or not the user grants the permission.
            permissionRequested = true;
        }
    }

    /**
     * Clears the shown result and then restarts decoding. For a multi container, setting the
     * listener starts a new decode thread. Other containers go back through onResume(), which may request
     * the permission again.
     */
    public void resumeScanning() {

        stopped = false;
        viewfinder.setResultBitmapNoOpacity(null);
        viewfinder.setResultPoints(null);
        if (barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
            ((DecoratedMultiBarcodeView) barcodeViewContainer).setMultiResultListener(multiListener);
        } else {
            onResume();
            decode();
        }
    }

    public void pauseScanning() {
        // Set before pausing, so results already on their way to the listeners are dropped.
        stopped = true;
        if (barcodeViewContainer instanceof DecoratedMultiBarcodeView) {
            ((DecoratedMultiBarcodeView) barcodeViewContainer).pauseMultiDecoding();
        } else {
            onPause();
        }
    }

    public void setTorchListener(DecoratedBarcodeView.TorchListener torchListener) {
        this.torchListener = torchListener;
        this.barcodeViewContainer.setTorchListener(this.torchListener);
    }

    public void enableTorch() {
        torchOn = true;
        barcodeViewContainer.setTorchOn();
    }

    public void disableTorch() {
        torchOn = false;
        barcodeViewContainer.setTorchOff();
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
                    barcodeViewContainer.setTorchOn();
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
    public void showResult(BarcodeResult result) {
        viewfinder.setResultBitmapNoOpacity(result.getBitmap());
        viewfinder.setResultPoints(result.getResultPoints());
    }

    /**
     * Callback when a result is obtained...
     */
    public interface ResultCallback {
        /**
         * The returned boolean is never read by this class.
         */
        boolean onResult(ArrayList<BarcodeResult> results);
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

    private BarcodeCallback singleListener = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // Results can still arrive after pauseScanning, and this check discards them.
            if (stopped) {
                Logger.logDebug(TAG, "[barcodeResult] stopping decoding thread, skip result!");
                return;
            }

            if (result == null) {
                return;
            }

            String resultText = result.getText();
            if (resultText == null) {
                return;
            }

            Logger.logDebug(TAG, "[barcodeResult] resultText: ", resultText);
            if (resultCallback != null) {
                // A single result is wrapped in a one-element list so both scan paths share one
                // callback.
                ArrayList<BarcodeResult> results = new ArrayList<>(1);
                results.add(result);
                resultCallback.onResult(results);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    // ------------------- barcode decoder (MULTIPLE) --------------------------

    private MultiResultListener  multiListener = new MultiResultListener() {
        @Override
        public void onBarcodes(ArrayList<BarcodeResult> results) {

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
        public void onResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    // ------------------- barcode capture view --------------------------

    private CameraPreview.StateListener statusListener = new CameraPreview.StateListener() {

        @Override
        public void previewSized() {
        }

        @Override
        public void previewStarted() {
            // change the status view to show up
            barcodeViewContainer.getStatusView().setVisibility(View.VISIBLE);
        }

        @Override
        public void cameraError(Exception e) {
        }

        @Override
        public void previewStopped() {
        }

        @Override
        public void cameraClosed() {
        }
    };
}
