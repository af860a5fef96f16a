/*
 * Counts how many activities of the application are currently created and how many are currently
 * started, and reports every change to a single listener. The constructor registers the tracker
 * for the application's activity lifecycle callbacks. Create and destroy move one counter, start
 * and stop move the other, and resume and pause are only logged. Each notify method captures the
 * old value, changes the counter, then calls the listener, so the listener gets the old and new
 * counts together.
 */
package net.lantetix.phone;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.lantetix.phone.util.Logger;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Receives each counter change. newCount differs from oldCount by one, except when a decrement
     * is blocked at zero and both values are 0.
     */
    public interface ActivityCountListener {
        void onCreateCountChanged(final Activity activity, final int oldCount, final int newCount);

        void onStartCountChanged(final Activity activity, final int oldCount, final int newCount);
    }

    private final String createLabel = "create";
    private final String startLabel = "start";
    private final String resumeLabel = "resume";
    private final String pauseLabel = "pause";
    private final String stopLabel = "stop";
    private final String destroyLabel = "destroy";

    /**
     * Set in the constructor. A null listener means the counts are still kept but nobody is told.
     */
    private ActivityCountListener listener = null;
    private int createdCount = 0;
    private int startedCount = 0;

    public ActivityLifecycleTracker(final Application application, final ActivityCountListener l) {
        listener = l;
        // The listener is stored before registering, so the first callback already finds it.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s, restored %s", createLabel, activity.getTaskId(), activity.toString(), savedInstanceState != null));
        notifyCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s", startLabel, activity.getTaskId(), activity.toString()));
        notifyStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s", resumeLabel, activity.getTaskId(), activity.toString()));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s", pauseLabel, activity.getTaskId(), activity.toString()));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s", stopLabel, activity.getTaskId(), activity.toString()));
        notifyStopped(activity);
    }

    /**
     * Saving state changes neither counter, so nothing is logged or reported.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.logWtf("AATracker", String.format("[%s] TaskId=%d,%s", destroyLabel, activity.getTaskId(), activity.toString()));
        notifyDestroyed(activity);
    }

    private void notifyCreated(Activity activity) {
        final int oldCount = createdCount;
        createdCount++;
        if (listener != null) {
            listener.onCreateCountChanged(activity, oldCount, createdCount);
        }
    }

    private void notifyDestroyed(Activity activity) {
        final int oldCount = createdCount;
        // The count never goes below zero, for example when an activity created before
        // registration is destroyed. The listener is still called then, with oldCount and newCount
        // both 0.
        if (createdCount > 0) {
            createdCount--;
        }
        if (listener != null) {
            listener.onCreateCountChanged(activity, oldCount, createdCount);
        }
    }

    /**
     * Example: with two activities started, a third start reports 2 then 3. Stops walk the count
     * back down, and 0 means no tracked activity is started.
     */
    private void notifyStarted(Activity activity) {
        final int oldCount = startedCount;
        startedCount++;
        if (listener != null) {
            listener.onStartCountChanged(activity, oldCount, startedCount);
        }
    }

    private void notifyStopped(Activity activity) {
        final int oldCount = startedCount;
        if (startedCount > 0) {
            startedCount--;
        }
        if (listener != null) {
            listener.onStartCountChanged(activity, oldCount, startedCount);
        }
    }
}
