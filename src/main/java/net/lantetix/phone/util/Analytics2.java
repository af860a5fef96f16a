/*
 * Sends analytics events, hits, screens and campaigns through one static GaSender built by
 * GaTracking. Each method forwards its arguments to the sender with a tracker kind, which is APP
 * except in the two methods that map a TrackerTarget.
 */
package net.lantetix.phone.util;

import android.content.Context;

import java.util.Map;

import net.lantetix.phone.modules.analytics.GaTracking;
import net.lantetix.phone.modules.analytics.GaTracking.GaSender;
import net.lantetix.phone.modules.analytics.GaTracking.GaSender.GaTrackerKind;

/**
 * Static facade over one tracker. init must run before any log call, otherwise sender is still
 * null and each call throws NullPointerException.
 */
public class Analytics2 {

    /**
     * Shared by every static method with no locking. Only init assigns it.
     */
    private static GaSender sender;
    
    private Analytics2(){}

    public static synchronized void init(Context context) {
        // Each call builds a new tracker and replaces the previous sender, named after this class.
        sender = GaTracking.INSTANCE.createTracker(false, context, Analytics2.class.getSimpleName());

    }

    public static void logEvent(String action,String label) {
        // The category is always "android", so only the action and the label vary between events.
        sender.sendEvent(GaTrackerKind.APP,"android",action,label);
    }

    public static void logParams(Map<String,String> info) {
        sender.sendHits(GaTrackerKind.APP,info);
    }

    /**
     * Only the two-value TrackerTarget is translated. The other methods always use the APP tracker.
     */
    public static void logParamsFor(TrackerTarget target,Map<String,String> info) {
        sender.sendHits(toTarget(target),info);
    }

    /**
     * The id is passed through unchanged as the index for sendIndexed.
     */
    public static void logParamsById(int id,Map<String,String> info) {
        sender.sendIndexed(GaTrackerKind.APP,id,info);
    }

    public static void logScreen(String screenName) {
        sender.sendScreen(GaTrackerKind.APP,screenName);
    }

    public static void logScreenFor(TrackerTarget target,String screenName) {
        sender.sendScreen(toTarget(target),screenName);
    }

    public static void logCampaign(String source, String campaignCode) {
        sender.sendCampaign(GaTrackerKind.APP,source, campaignCode);
    }

    public static void setAdvertisingIdCollection(boolean enabled) {
        sender.setAdvertisingIdCollection(GaTrackerKind.APP,enabled);
    }

    public enum TrackerTarget {
        APP,TEST
    }

    private static GaTrackerKind toTarget(TrackerTarget target) {
        // Any value other than APP maps to TEST, including null, because the comparison is by
        // identity.
        return TrackerTarget.APP == target ? GaTrackerKind.APP : GaTrackerKind.TEST;
    }
}
