package com.jalderio.android.retry;

import android.os.Handler;
import android.util.Log;

import com.jalderio.android.util.AppUtils;

/**
 * use to implement retry behavior in a convenient way.<br/>
 * can config how many times can retry, delay between retries and if back off exponentially
 */
public class RetryPolicy {
    protected static final String TAG = AppUtils.formatTag(RetryPolicy.class.getSimpleName());
    private static final boolean debugEnabled = LogFlags.enabled;

    public final Retryable callback;
    private boolean exponentialBackoff = false;
    private long retryDelay = 1000;
    private int retryCount = 0;
    private int maxRetries = 10;

    /**
     * Bound to the constructing thread's Looper, so the policy must be built on such a thread;
     * onRetry runs there.
     */
    private Handler handler = new Handler();

    public RetryPolicy(Retryable retryable) {
        callback = retryable;
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onRetry();
        }
    };

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setExponentialBackoff(boolean exponentialBackoff) {
        this.exponentialBackoff = exponentialBackoff;
    }

    public boolean canRetry() {
        return retryCount < maxRetries;
    }

    public boolean retry() {
        if (!canRetry()) {
            return false;
        }

        // With the 1000 ms default the waits are 1000, 2000, 4000 ms; the tenth default retry
        // waits 512000 ms.
        int multiply = exponentialBackoff ? (int) Math.pow(2, retryCount) : 1;
        long delay = retryDelay * multiply;

        // often called in retry callback,
        // put this behavior inside should prevent user forget to clear previous scheduled retry
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, delay);
        // Incremented after scheduling, so the first retry uses exponent zero.
        retryCount++;

        if (debugEnabled) {
            Log.v(TAG, "retry object:" + callback + ", mRetryCount:" + retryCount + ", delay:" + delay);
        }

        return true;
    }

    public void reset() {
        // Cancels any pending retry; canRetry becomes true again while maxRetries is positive.
        handler.removeCallbacks(retryRunnable);
        retryCount = 0;
    }
}
