/*
 * Executor that posts each runnable to a Handler bound to the looper of the thread that constructs
 * it; runnables never run inline.
 */
package net.lantetix.phone.mvp.model.retrofit;

import android.os.Handler;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler();

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
