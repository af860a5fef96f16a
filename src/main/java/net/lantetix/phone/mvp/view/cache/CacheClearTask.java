/*
 * Clears the image cache. The disk cache is cleared in the background step, then the memory cache
 * and the listener run on the main thread once that finishes. The context is held weakly, so
 * either step is skipped if it is gone, and cancelling drops both listener and context.
 */
package net.lantetix.phone.mvp.view.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class CacheClearTask extends AsyncTask<Void, Void, Void> {

    public interface OnCacheClearedListener {

        void onCacheCleared();
    }

    private WeakReference<Context> contextRef;
    private OnCacheClearedListener listener;

    public CacheClearTask(Context context, OnCacheClearedListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearGlideCache(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onCacheCleared(aVoid);
    }

    protected Void clearGlideCache(Void... params) {
        Context context = contextRef.get();
        if (context != null) {
            // Clearing the disk cache is kept off the main thread, while clearMemory waits for
            // onPostExecute, which runs on the main thread.
            Glide.get(context).clearDiskCache();
        }
        return null;
    }

    protected void onCacheCleared(Void aVoid) {
        Context context = contextRef.get();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        if (listener != null) {
            listener.onCacheCleared();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        listener = null;
        contextRef.clear();
    }
}
