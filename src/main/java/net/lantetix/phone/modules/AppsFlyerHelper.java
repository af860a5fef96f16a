package net.lantetix.phone.modules;

import android.content.Context;
import android.text.TextUtils;

import net.lantetix.phone.util.Logger;

/**
 * Stand-in for the AppsFlyer ad attribution SDK, which is not part of this build: it only logs.
 * init starts the tracking; trackEvent hands the push token over for uninstall tracking.
 */
public class AppsFlyerHelper {

    private static final String TAG = AppsFlyerHelper.class.getSimpleName();

    public static void init(Context context) {
        Logger.logDebug(TAG, "[init] ", context.getPackageName());
    }

    public static void trackEvent(Context context, String token) {
        Logger.logDebug(TAG, "[trackEvent] token exist: ", !TextUtils.isEmpty(token));
    }
}
