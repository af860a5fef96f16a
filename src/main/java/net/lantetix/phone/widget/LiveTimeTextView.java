package net.lantetix.phone.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.DateTimeHelper;

/**
 * Shows the time left before a live program starts, or the time since it started. The elapsed
 * time is refreshed every second while the view is attached.
 */
public class LiveTimeTextView extends AppCompatTextView {

    private long startedTime = -1L;

    private final Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            showElapsedTime();
        }
    };

    public LiveTimeTextView(Context context) {
        super(context);
    }

    public LiveTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the remaining time, for example "倒數 05:00"; this stops any elapsed-time display.
     */
    public void setCountDownTime(long millisUntilStart) {
        stopTicking();
        setText(getResources().getString(R.string.live_time_countdown,
                DateTimeHelper.formatDuration(millisUntilStart, true)));
    }

    /**
     * Shows the time since startTime (epoch millis) and keeps it running.
     */
    public void setStartedTime(long startTime) {
        stopTicking();
        startedTime = startTime;
        showElapsedTime();
    }

    private void showElapsedTime() {
        if (startedTime < 0) {
            return;
        }
        long elapsed = DateTimeHelper.nowMillis() - startedTime;
        setText(getResources().getString(R.string.live_time_started,
                DateTimeHelper.formatDuration(elapsed, true)));
        removeCallbacks(elapsedTicker);
        postDelayed(elapsedTicker, DateUtils.SECOND_IN_MILLIS);
    }

    private void stopTicking() {
        startedTime = -1L;
        removeCallbacks(elapsedTicker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showElapsedTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(elapsedTicker);
        super.onDetachedFromWindow();
    }
}
