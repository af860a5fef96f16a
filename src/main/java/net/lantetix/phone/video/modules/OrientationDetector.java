/*
 * Turns raw device angles from OrientationEventListener into one of three ActivityInfo screen
 * orientations, and tells listeners only once a new value has held for 500 ms.
 * onOrientationChanged maps each new angle with computeRotation. On a change it calls
 * scheduleRotation, which replaces any pending handler message. The handler then drops values
 * equal to the last one delivered. rotation follows the latest mapped value at once, while
 * lastNotifiedRotation holds what listeners were last told.
 */
package net.lantetix.phone.video.modules;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;

import java.util.ArrayList;

public class OrientationDetector extends OrientationEventListener {

    private int rawOrientation = ORIENTATION_UNKNOWN;
    private int rotation;
    private int lastNotifiedRotation = ORIENTATION_UNKNOWN;
    /**
     * Handler() binds to the Looper of the thread that constructs this detector, so that thread
     * needs a Looper, and listeners are called on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            final int notifyRotation = msg.arg1;
            // Example: portrait to landscape to portrait within 500 ms first schedules landscape,
            // then replaces it with portrait; if portrait was the last value delivered, nothing is
            // sent.
            if (lastNotifiedRotation == notifyRotation) {
                return;
            }
            final int size = orientationListeners.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    OrientationListener listener = orientationListeners.get(i);
                    listener.onOrientationStabilized(notifyRotation);
                }
            }
            lastNotifiedRotation = notifyRotation;
        }
    };

    public OrientationDetector(Context context, int rotation) {
        super(context);
        this.rotation = rotation;
        this.orientationListeners = new ArrayList<>();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (rawOrientation == orientation) {
            return;
        }
        rawOrientation = orientation;
        int newRotation = computeRotation();
        if (rotation != newRotation) {
            scheduleRotation(newRotation);
            rotation = newRotation;
        }
    }

    /**
     * Angles 0 to 15 and 345 to 359 map to portrait, 225 to 285 to landscape, and 75 to 135 to
     * reverse landscape. Angles in the gaps keep the current rotation, so 170 or 300 never change
     * the result.
     */
    private int computeRotation() {
        int newRotation = rotation;
        if (((rawOrientation > 15) && (rawOrientation < 345))) {
            if (rawOrientation >= 225 && rawOrientation <= 285) {
                newRotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ((rawOrientation >= 75) && (rawOrientation <= 135)) {
                newRotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            newRotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return newRotation;
    }

    /**
     * Never returns portrait: unknown or 180 and above gives landscape, below 180 gives reverse
     * landscape; for example, 90 gives reverse landscape and 270 gives landscape.
     */
    public int getRotation() {
        if ((rawOrientation == ORIENTATION_UNKNOWN) || (rawOrientation >= 180)) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
    }

    private ArrayList<OrientationListener> orientationListeners;

    public void addListener(OrientationListener listener) {
        if ((listener != null) && (!orientationListeners.contains(listener))) {
            orientationListeners.add(listener);
        }
    }

    public void removeListener(OrientationListener listener) {
        if ((listener != null) && (orientationListeners.contains(listener))) {
            orientationListeners.remove(listener);
        }
    }

    private static final int DELAY_MILLIS = 500;

    private void scheduleRotation(int screenRotation) {
        // Removing any pending what=1 message first makes this a debounce: only the last rotation
        // seen before a 500 ms quiet period reaches the handler.
        handler.removeMessages(1);
        Message msg = Message.obtain();
        msg.arg1 = screenRotation;
        msg.what = 1;
        handler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    public interface OrientationListener {
        void onOrientationStabilized(int orientation);
    }
}
