/*
 * Tracks in-flight Retrofit calls so they can be canceled together. A CallbackWrapper registers
 * its call when constructed and unregisters it when Retrofit reports a response or a failure,
 * notifying an optional CallListener at both points. cancelAll cancels every call still registered
 * and empties the list. All list access is synchronized on the list itself, so registration and
 * cancellation may run on different threads.
 */
package com.jalderio.android.http;

import android.util.Log;

import com.jalderio.android.util.AppUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

public class CallManager {
    private static final String TAG = AppUtils.formatTag(CallManager.class.getSimpleName());
    /**
     * Copied once when the class initializes, so changing HttpLogFlags.enabled later has no effect
     * here.
     */
    private static final boolean debugEnabled = HttpLogFlags.enabled;

    private final ArrayList<retrofit2.Call> calls = new ArrayList<>();

    static String getTag() {
        return TAG;
    }

    public void cancelAll() {
        synchronized (calls) {
            for (retrofit2.Call c : calls) {
                c.cancel();
            }
            // Cleared after cancelling, so any later unregister of these calls simply returns
            // false.
            calls.clear();
        }
    }

    public boolean unregister(retrofit2.Call call) {
        synchronized (calls) {
            return calls.remove(call);
        }
    }

    boolean register(retrofit2.Call call) {
        synchronized (calls) {
            return calls.add(call);
        }
    }

    public static class CallbackWrapper<T> implements retrofit2.Callback<T> {
        // manager may be null
        private final CallManager manager;
        protected final retrofit2.Call call;
        private final CallListener listener;

        public CallbackWrapper(CallManager manager, retrofit2.Call call, CallListener listener) {
            this.manager = manager;
            this.call = call;
            this.listener = listener;
            // the call is unregistered from the manager once it finishes
            if (this.manager != null && this.call != null) {
                manager.register(call);
            }
            if (this.listener != null) {
                this.listener.onStart(this.call);
            }
        }

        @Override
        public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
            // Unregistering first keeps cancelAll from touching a call that has already finished.
            if (manager != null) {
                manager.unregister(call);
            }

            if (listener != null) {
                listener.onEnd(call);
            }
        }

        @Override
        public void onFailure(retrofit2.Call<T> call, Throwable t) {
            if (manager != null && call != null) {
                manager.unregister(call);
            }

            if (listener != null) {
                listener.onEnd(call);
            }

            // Security and TLS failures are also forwarded to the default uncaught exception
            // handler on the current thread, so they surface beyond this callback; other failures
            // are only logged, and only when debugging.
            if (t instanceof GeneralSecurityException || t instanceof SSLException) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                handler.uncaughtException(Thread.currentThread(), t);
            }

            if (debugEnabled) {
                Log.e(CallManager.getTag(), call.request().toString() + " " + t.getMessage());
            }
        }
    }

    public interface CallListener {
        void onStart(retrofit2.Call call);
        void onEnd(retrofit2.Call call);
    }
}
