/*
 * Decodes camera preview frames on a background HandlerThread and reports the outcome to
 * resultHandler. start(), on the main thread, creates the thread and its handler, sets running and
 * requests one frame. previewCallback posts each frame to that handler. decodeFrame decodes the
 * frame, sends success or failure plus the possible result points, and only then requests the next
 * frame, so frames are decoded one at a time. stop() clears running under the lock, drops queued
 * messages and quits the looper.
 */
package net.lantetix.phone.modules.barcode.multi;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.Util;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;

/**
 *
 * The thread to decode the preview frame.
 *
 */
public class DecodeThread {

    /**
     * Also used as the name of the background HandlerThread.
     */
    private static final String TAG = "d";
    private MultiDecoder decoder;
    private HandlerThread  handlerThread;
    private Handler handler;
    private CameraInstance cameraInstance;
    private Rect cropRect;
    private Handler resultHandler;
    private boolean running = false;
    /**
     * Guards running and the posting of camera callbacks against a concurrent stop().
     */
    private final Object lock = new Object();

    /**
     * Runs on the HandlerThread's looper. A failed preview only asks for another frame, which
     * keeps the request loop alive.
     */
    private final Handler.Callback decodeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == R.id.zxing_decode) {
                decodeFrame((SourceData) message.obj);
            } else if (message.what == R.id.zxing_preview_failed) {
                requestNextPreview();
            }
            return true;
        }
    };

    /**
     * Frames that arrive after stop() are dropped because running is then false.
     */
    private final PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void onPreview(SourceData source) {
            synchronized (lock) {
                if (running) {
                    // only accept preview frames when we're running.
                    handler.obtainMessage(R.id.zxing_decode, source).sendToTarget();
                }
            }
        }

        @Override
        public void onPreviewError(Exception e) {
            synchronized (lock) {
                if (running) {
                    // only accept preview frames when we're running.
                    handler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
                }
            }
        }
    };

    /**
     * Must be built on the main thread, which validateMainThread checks. Nothing runs until
     * start().
     */
    public DecodeThread(CameraInstance cameraInstance, MultiDecoder decoder, Handler resultHandler) {
        Util.validateMainThread();
        this.cameraInstance = cameraInstance;
        this.decoder = decoder;
        this.resultHandler = resultHandler;
    }

    /**
     * Used from the next frame that decodeFrame handles.
     */
    public void setDecoder(MultiDecoder decoder) {
        this.decoder = decoder;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * Set the "cropRect" for the Camera. Will be called to scan only a ceartain part of
     * camera frame.
     *
     * @param cropRect the rectangles set for cropping.
     */
    public void setCropRect(Rect cropRect) {
        // With no crop rect, createSource returns null and every frame is reported as a failed
        // decode.
        this.cropRect = cropRect;
    }

    public void start() {

        Util.validateMainThread();
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // The handler must exist before running is set and a frame is requested, because
        // previewCallback posts to it.
        handler = new Handler(handlerThread.getLooper(), decodeCallback);
        running = true;
        requestNextPreview();
    }

    public void stop() {
        Util.validateMainThread();
        synchronized (lock) {
            running = false;
            // Removes every pending decode message, so no queued frame is decoded after stop()
            // returns.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }
    }

    /**
     * Indicate that we're ready to received the next preview frame.
     */
    private void requestNextPreview() {
        // If the camera is closed, no request is made and the frame loop ends here.
        if (cameraInstance.isOpen()) {
            cameraInstance.requestPreview(previewCallback);
        }
    }

    /**
     * A method to create LuminanceSource from SourceData; null when no crop rect is set.
     */
    protected LuminanceSource createSource(SourceData sourceData) {

        if (getCropRect() == null) {
            return null;
        }

        // decodeFrame has already set the crop rect on sourceData, so the source is taken from
        // that frame region.
        LuminanceSource source = sourceData.createSource();

        return source;
    }

    private void decodeFrame(SourceData source) {

        long startTime = System.currentTimeMillis();
        Result barcodes[] = null ;

        // a crop rectangle will be specified if necessary
        source.setCropRect(getCropRect());

        LuminanceSource luminanceSource = createSource(source);
        if (luminanceSource != null) {
            barcodes = decoder.decode(luminanceSource);
        }

        if (barcodes != null) {
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (endTime - startTime) + " ms");
            if (resultHandler != null) {
                ArrayList<BarcodeResult> results = new ArrayList<>();
                for (Result result : barcodes) {
                    // Every BarcodeResult in the list shares this same frame.
                    results.add(new BarcodeResult(result, source));
                }

                // The message object is the results list. The attached Bundle is empty.
                Message message = Message.obtain(resultHandler, R.id.zxing_decode_succeeded, results);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (resultHandler != null) {

                // Sent both when no barcode was found and when no crop rect was set.
                Message message = Message.obtain(resultHandler, R.id.zxing_decode_failed);
                message.sendToTarget();
            }
        }

        if (resultHandler != null) {
            // Sent for every frame, whether the decode succeeded or not, as a copy of the
            // decoder's collected points.
            List<ResultPoint> resultPoints = decoder.getResultPoints();
            Message message = Message.obtain(resultHandler, R.id.zxing_possible_result_points, resultPoints);
            message.sendToTarget();
        }

        // The next frame is requested only after this one is fully handled.
        requestNextPreview();
    }
}
