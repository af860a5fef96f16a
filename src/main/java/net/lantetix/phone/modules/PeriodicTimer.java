/*
 * Runs a repeating callback on the main thread. start records the callback and period, then
 * resumes. resume posts a delayed tick, and each tick calls onTick and posts the next one while
 * the state stays RESUMED. pause and stop both cancel the pending tick and report onStopped, and
 * only start leaves the STOPPED state.
 */
package net.lantetix.phone.modules;

import android.os.Handler;
import android.os.Looper;

import net.lantetix.phone.util.Logger;

/**
 * Fire callbacks with periodic timer
 */

public class PeriodicTimer {

    private static final String logTag = "k";

    /**
     * Tied to the main looper, so posted ticks run on the UI thread, while the immediate tick in
     * resume and onStopped run on the calling thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private long periodMillis;
    private TimerState state = TimerState.INIT;
    private TimerCallback callback;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the state again because a pause or stop after posting must suppress this
            // tick; rescheduling after onTick keeps a single pending tick per period.
            if (state == TimerState.RESUMED && callback != null) {
                callback.onTick();
                scheduleTick();
            }
        }
    };

    public void start(TimerCallback timerCallback, long periodInMillis, boolean fireImmediately) {
        Logger.logDebug(logTag, "[start] period: ", periodInMillis);

        callback = timerCallback;
        periodMillis = periodInMillis;
        state = TimerState.STARTED;
        // Drops any tick left from an earlier start so a restart does not run two chains of ticks.
        handler.removeCallbacks(tickRunnable);

        resume(fireImmediately);
    }

    public void resume(boolean fireImmediately) {
        Logger.logDebug(logTag, "[resume]");

        // Returning when already RESUMED keeps a repeated call from posting a second chain.
        if (state == TimerState.RESUMED || state == TimerState.STOPPED) {
            return;
        }

        state = TimerState.RESUMED;

        if (callback != null) {
            if (fireImmediately) {
                callback.onTick();
            }
            scheduleTick();
        }
    }

    public void pause() {
        Logger.logDebug(logTag, "[pause]");

        if (state == TimerState.STOPPED) {
            return;
        }

        state = TimerState.PAUSED;

        cancelTick();
    }

    public void stop() {
        Logger.logDebug(logTag, "[stop]");

        state = TimerState.STOPPED;

        cancelTick();
    }

    private void scheduleTick() {
        // A period of zero or less posts nothing, so the timer then ticks only through
        // fireImmediately.
        if (state == TimerState.RESUMED && periodMillis > 0) {
            handler.postDelayed(tickRunnable, periodMillis);
        }
    }

    private void cancelTick() {
        handler.removeCallbacks(tickRunnable);

        if (callback != null) {
            callback.onStopped();
        }
    }

    public interface TimerCallback {
        void onTick();
        void onStopped();
    }

    enum TimerState {
        INIT,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED
    }
}
