package net.lantetix.phone.util;

import android.content.Context;

import java.util.Map;

import net.lantetix.phone.modules.analytics.GaTracking;
import net.lantetix.phone.modules.analytics.GaTracking.GaSender;
import net.lantetix.phone.modules.analytics.GaTracking.GaSender.GaTrackerKind;

/**
 * Static facade over one tracker. init must run before any log call, otherwise logger is still
 * null and each call throws NullPointerException.
 */
public class Analytics2 {

    private static GaSender logger;
    
    private Analytics2(){}

    public static synchronized void init(Context context) {
        logger = GaTracking.INSTANCE.createTracker(false, context, Analytics2.class.getSimpleName());

    }

    public static void logEvent(String action,String label) {
        logger.sendEvent(GaTrackerKind.APP,"android",action,label);
    }

    public static void logParams(Map<String,String> info) {
        logger.sendHits(GaTrackerKind.APP,info);
    }

    /**
     * Only the two-value BuildTarget is translated. The other methods always use the APP tracker.
     */
    public static void logParamsFor(BuildTarget target,Map<String,String> info) {
        logger.sendHits(toTarget(target),info);
    }

    public static void logParamsById(int id,Map<String,String> info) {
        logger.sendIndexed(GaTrackerKind.APP,id,info);
    }

    public static void logScreen(String screenName) {
        logger.sendScreen(GaTrackerKind.APP,screenName);
    }

    public static void logScreenFor(BuildTarget target,String screenName) {
        logger.sendScreen(toTarget(target),screenName);
    }

    public static void logCampaign(String source, String campaignCode) {
        logger.sendCampaign(GaTrackerKind.APP,source, campaignCode);
    }

    public static void setAdvertisingIdCollection(boolean enabled) {
        logger.setOptOut(GaTrackerKind.APP,enabled);
    }

    public enum BuildTarget {
        APP,TEST
    }

    /**
     * Anything other than APP, including null, maps to TEST.
     */
    private static GaTrackerKind toTarget(BuildTarget target) {
        return BuildTarget.APP == target ? GaTrackerKind.APP : GaTrackerKind.TEST;
    }
}
