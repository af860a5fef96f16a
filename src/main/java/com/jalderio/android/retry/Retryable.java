/*
 * Callback that a RetryPolicy invokes through its handler when a scheduled retry fires.
 */
package com.jalderio.android.retry;

public interface Retryable {
    void onRetry();
}
