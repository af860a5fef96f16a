package net.lantetix.phone.mvp.model.retrofit;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Keeps the latest request issued under each tag, so a screen can cancel one tag or all of them.
 */
public class RequestTagManager {
    private final Map<String, Call<?>> calls = new HashMap<>();

    public synchronized void add(String tag, Call<?> call) {
        calls.put(tag, call);
    }

    public synchronized void cancel(String tag) {
        Call<?> call = calls.remove(tag);
        if (call != null) {
            call.cancel();
        }
    }

    public synchronized void cancelAll() {
        for (Call<?> call : calls.values()) {
            call.cancel();
        }
        calls.clear();
    }
}
