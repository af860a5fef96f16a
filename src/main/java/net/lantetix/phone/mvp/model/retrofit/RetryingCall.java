/*
 * Wraps a Retrofit Call with automatic retries on transport failure, timing and response logging,
 * callback delivery on the given executor, and an optional listener. enqueue hands a wrapping
 * callback to the delegate. On failure it clones the delegate and enqueues again until retryCount
 * reaches maxRetries. A response with a status outside 200–399 goes to onFailure as a generic
 * IOException while retries remain, and to onResponse once they are used up. Cancellation is read
 * from the current delegate and checked before retrying and again on the executor before delivery.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.io.IOException;
import java.util.concurrent.Executor;

import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.JsonUtils;
import net.lantetix.phone.util.Logger;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetryingCall<T> implements Call<T> {
    private Call<T> delegate;
    private Executor callbackExecutor;
    /**
     * With the default of 2, up to three attempts are made: the first two failures retry, and the
     * third failure is delivered.
     */
    private int maxRetries = 2;
    private String logTag = RetryingCall.class.getSimpleName();
    private String logMessage = "";
    private Listener listener;

    /**
     * Counts retries over this instance's whole life and is never reset; clones and copies start
     * again at 0.
     */
    private int retryCount = 0;

    /**
     * Returns a copy built by copyCall around a cloned delegate, so the copy can be enqueued
     * independently.
     */
    @Override public RetryingCall<T> clone() {
        return copyCall();
    }

    public RetryingCall(Call<T> delegate, Executor callbackExecutor) {
        this.delegate = delegate;
        this.callbackExecutor = callbackExecutor;
    }

    public RetryingCall<T> setLogTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    public RetryingCall<T> setLogMessage(String logMessage) {
        // Stores the result of requestTag rather than the raw argument, and getLogMessage returns
        // that stored form.
        this.logMessage = AppUtils.INSTANCE.requestTag(logMessage);
        return this;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public RetryingCall<T> setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * A listener is told immediately that the call is attached. A null argument only logs, but it
     * also replaces any earlier listener.
     */
    public RetryingCall<T> setListener(Listener listener) {
        this.listener = listener;
        if (this.listener == null) {
            Logger.logError(logTag, logMessage, " [attachTo]: callListener = null");
        } else {
            this.listener.onCallAttached(this);
        }
        return this;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * onCallAttached fires from setListener; onCallCompleted fires after a callback has been
     * delivered on the executor.
     */
    public interface Listener {
        void onCallCompleted(RetryingCall callToRemove);
        void onCallAttached(RetryingCall callToRemove);
    }

    @Override
    public Response<T> execute() throws IOException {
        // Runs synchronously on the current delegate with no retry, logging or listener
        // notification.
        return delegate.execute();
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        try {
            // The start time is taken per attempt, so each logged duration covers one attempt
            // only.
            final long start = System.currentTimeMillis();
            Logger.logInfo(logTag, logMessage, ", url: ", delegate.request().url());
            delegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(final Call<T> call, Response<T> response) {
                    String result = toLogString(response.body());
                    Logger.logResponse(logTag, logMessage, System.currentTimeMillis() - start, result);
                    // Once retries are used up, even a non-success status is delivered through
                    // onResponse.
                    if (isSuccessful(response) || retryCount >= maxRetries) {
                        notifySuccess(call, response, callback);
                    } else {
                        // A non-success status with retries left is reported as a failure, without
                        // retrying.
                        notifyFailure(call, new IOException("Call failed!"), callback);
                    }
                }

                @Override
                public void onFailure(final Call<T> call, final Throwable t) {
                    Logger.logRequestError(logTag, logMessage, System.currentTimeMillis() - start, t);
                    // Once isCanceled() reports true, there is neither a retry nor a callback.
                    if (!isCanceled()) {
                        if (retryCount >= maxRetries) {
                            notifyFailure(call, t, callback);
                        } else {
                            retryCount++;
                            retry(callback);
                        }
                    }
                }
            });
        } catch (NullPointerException exc) {
            // A NullPointerException from request() or enqueue is logged and sent as an exception
            // report before the failure path runs.
            Logger.logError(logTag, logMessage, " [enqueue]: ", exc.getMessage());
            String error = String.format("%s, %s, exception: %s", logTag, logMessage, exc.getMessage());
            Logger.logException(new Exception(error));
            notifyFailure(null, exc, callback);
        }
    }

    private void notifyFailure(final Call<T> call, final Throwable throwable, final Callback<T> callback) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the executor thread because isCanceled() may change after posting. When
                // delivery is skipped, the listener is not told either.
                if (call == null || call.isCanceled()) {
                    Logger.logDebug(logTag, "[handleErrorResponse] call canceled");
                    return;
                }
                callback.onFailure(call, throwable);
                notifyListenerCompleted();
            }
        });
    }

    private void notifySuccess(final Call<T> call, final Response<T> response, final Callback<T> callback) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (call == null || call.isCanceled()) {
                    Logger.logDebug(logTag, "[handleSuccessResponse] call canceled");
                    return;
                }
                callback.onResponse(call, response);
                notifyListenerCompleted();
            }
        });
    }

    @Override
    public void cancel() {
        // retry replaces the delegate, so cancel and isCanceled act on the latest attempt; that is
        // why the cancel checks still work after retries.
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    /**
     * Copies only the log tag and message. maxRetries, the listener and retryCount go back to
     * their defaults in the copy.
     */
    public RetryingCall<T> copyCall() {
        RetryingCall<T> retryingCall = new RetryingCall<T>(delegate.clone(), callbackExecutor);
        retryingCall.setLogMessage(logMessage);
        retryingCall.setLogTag(logTag);
        return retryingCall;
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    private boolean isSuccessful(Response<T> response) {
        int code = response.code();
        // A 3xx status counts as success here.
        return code >= 200 && code < 400;
    }

    private void retry(final Callback<T> callback) {
        Logger.logWarn(logTag, logMessage, ", retrying call, retry count = ", retryCount);
        // Each attempt uses a fresh delegate from clone(). enqueue() then wraps the same outer callback
        // again with a new start time.
        delegate = delegate.clone();
        enqueue(callback);

    }

    /**
     * A null body, which Retrofit gives for error statuses, is logged as an empty string.
     */
    private String toLogString(Object object) {
        if (object == null) {
            return "";
        } else {
            return JsonUtils.INSTANCE.toJson(object);
        }
    }

    /**
     * Passes this wrapper, so the listener can remove the exact instance it was attached to.
     */
    private void notifyListenerCompleted() {
        if (listener != null) {
            listener.onCallCompleted(this);
        }
    }

}
