/*
 * Refreshes the FCM registration token on the IntentService worker thread and registers it only
 * when it changed. It compares the token from FcmTokenManager.fetchToken with a freshly requested
 * one; on a change it repeats the save, server registration, local broadcast and AppsFlyer
 * tracking steps of EtFirebaseMessagingService.onNewToken.
 */
package net.lantetix.phone.modules.cloudmessage;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.AppsFlyerHelper;
import net.lantetix.phone.modules.PushRegistrar;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;

/**
 * A service for registration token.
 */
public class EtRegistrationIntentService extends IntentService {

    private static final String LOG_TAG = EtRegistrationIntentService.class.getSimpleName();

    public EtRegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logNotice(LOG_TAG, "[onHandleIntent]");

        String oldFcmToken = FcmTokenManager.fetchToken();
        String newFcmToken = null;
        try {
            Logger.logNotice(LOG_TAG, "[onHandleIntent] old fcm token exist: " + !TextUtils.isEmpty(oldFcmToken));

            // getRegistrationToken blocks, which the worker thread of onHandleIntent allows; an
            // IOException is logged and leaves the new token null.
            newFcmToken = FcmTokenManager.getRegistrationToken();
            Logger.logNotice(LOG_TAG, "[onHandleIntent] new fcm token exist: " + !TextUtils.isEmpty(newFcmToken));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logException(e);
        }

        // Without a new token nothing is saved, registered or broadcast.
        if(newFcmToken == null) {
            return;
        }

        // A null old token counts as a change, so a first run with a token always registers; an
        // equal token skips every step.
        if(oldFcmToken == null || !oldFcmToken.equals(newFcmToken)) {
            FcmTokenManager.saveToken(newFcmToken);
            boolean isPushEnable = ProviderRegistry.INSTANCE.getPreference().getAppPreference().isPushUiNotification();

            PushRegistrar registar = new PushRegistrar(this);
            registar.registerToken(AppUtils.INSTANCE.requestTag("test_push_settings"), newFcmToken, isPushEnable);

            Intent mIntent = new Intent("event_id_cm_token_registered");
            LocalBroadcastHelper.sendBroadcast(this, mIntent, hashCode());

            //track token for AppsFlyer
            AppsFlyerHelper.trackEvent(this, newFcmToken);
        }
    }
}
