package net.lantetix.phone.mvp.model.retrofit;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the RetryingCalls attached to it (RetryingCall.setListener) until they complete, so a
 * screen can cancel them by request tag or all at once. A call's tag is its log message, set by
 * RetryingCall.setLogMessage from the caller's request tag.
 */
public class CompositeCall implements RetryingCall.Listener {
    /**
     * Every access synchronizes on this list itself.
     */
    private final List<RetryingCall> calls = new ArrayList<>();

    @Override
    public void onCallAttached(RetryingCall call) {
        synchronized (calls) {
            if (!calls.contains(call)) {
                calls.add(call);
            }
        }
    }

    @Override
    public void onCallCompleted(RetryingCall call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }

    /**
     * Cancels and forgets every tracked call whose tag contains the given tag, so the plain name
     * ("bobuting_005") also matches a tag built from it.
     */
    public void cancel(String tag) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                RetryingCall call = calls.get(i);
                if (hasTag(call, tag)) {
                    call.clearListener();
                    call.cancel();
                    calls.remove(i);
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (calls) {
            for (RetryingCall call : calls) {
                call.clearListener();
                call.cancel();
            }
            calls.clear();
        }
    }

    /**
     * True while a call with the tag is tracked and not cancelled, that is, until it completes.
     */
    public boolean isRunning(String tag) {
        synchronized (calls) {
            for (RetryingCall call : calls) {
                if (hasTag(call, tag) && !call.isCanceled()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isPending(String tag) {
        return isRunning(tag);
    }

    /**
     * Called when the owner goes away: nothing tracked here may deliver a result afterwards.
     */
    public void release() {
        cancelAll();
    }

    public void clear() {
        cancelAll();
    }

    private static boolean hasTag(RetryingCall call, String tag) {
        String callTag = call.getLogMessage();
        return tag != null && callTag != null && callTag.contains(tag);
    }
}
