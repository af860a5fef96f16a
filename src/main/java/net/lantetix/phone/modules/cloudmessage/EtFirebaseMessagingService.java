/*
 * Receives Firebase Cloud Messaging callbacks for the app. When a new token arrives, or can be
 * fetched after a null one, it is saved through FcmTokenManager, registered with the app server
 * together with the user's push-notification switch, announced by the local broadcast
 * event_id_cm_token_registered and reported to AppsFlyer. Incoming data messages are mapped to a
 * NotificationBean and handed to PushNotificationHandler, except AppsFlyer uninstall-tracking
 * pings for unsupported push types, which are only logged. The remaining callbacks just log and
 * defer to the superclass.
 */
package net.lantetix.phone.modules.cloudmessage;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.AppsFlyerHelper;
import net.lantetix.phone.modules.PushRegistrar;
import net.lantetix.phone.mvp.data.bean.NotificationBean;
import net.lantetix.phone.mvp.data.responsevo.NotificationMapper;
import net.lantetix.phone.mvp.data.responsevo.NotificationRespVo;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;

public class EtFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = EtFirebaseMessagingService.class.getSimpleName();


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Logger.logNotice(LOG_TAG, "[onTokenRefresh] Refreshed token exist: ", !TextUtils.isEmpty(token));

        // A null token triggers a blocking fetch through FcmTokenManager; an IOException there is
        // only printed, leaving token null, and the exception log records whether the retry
        // produced a token and the Play services status text.
        if (token == null) {
            try {
                token = FcmTokenManager.getRegistrationToken();
            } catch (IOException e) {
                e.printStackTrace();
            }

            GoogleApiAvailability playServices = GoogleApiAvailability.getInstance();
            int result = playServices.isGooglePlayServicesAvailable(this);
            Logger.logException(new Exception("InstanceID token is null, try another token: " + !TextUtils.isEmpty(token) + ", play service available: " + playServices.getErrorString(result)));
        }

        // Registration runs only with a non-null token, and the token is saved before the server
        // call and broadcast, so broadcast receivers can read it from preferences.
        if (token != null) {
            FcmTokenManager.saveToken(token);
            // The push-notification switch from app preferences is sent to the server along with
            // the token.
            boolean enable = ProviderRegistry.INSTANCE.getPreference().getAppPreference().isPushUiNotification();

            PushRegistrar registar = new PushRegistrar(this);
            registar.registerToken(AppUtils.INSTANCE.requestTag("test_push_settings"), token, enable);

            Intent intent = new Intent("event_id_cm_token_registered");
            LocalBroadcastHelper.sendBroadcast(this, intent, hashCode());

            //track token for AppsFlyer
            AppsFlyerHelper.trackEvent(this, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String from = message.getFrom();
        Logger.logInfo(LOG_TAG, "[onMessageReceived] from: ", from, ", send time: ", message.getSentTime());

        Map<String, String> data = message.getData();
        NotificationRespVo vo = new NotificationRespVo(data);
        NotificationBean bean = NotificationMapper.toNotificationBean(vo);
        // The message is treated as an AppsFlyer uninstall-tracking ping only when its type is not
        // a supported push type and the af-uinstall-tracking field is non-empty; any other
        // message, including an unsupported type without that field, goes to
        // PushNotificationHandler.
        if (!EtAppController.INSTANCE.isPushSupported(bean.getType(), ProviderRegistry.INSTANCE
                .getAppData())
                && !TextUtils.isEmpty(data.get("af-uinstall-tracking"))) {
            Logger.logWarn(LOG_TAG, "[onMessageReceived] appsflyer uninstall tracking: ", data
                    .get("af-uinstall-tracking"));
        } else {
            //處理 Firebase 推播訊息
            PushNotificationHandler.INSTANCE.handleNotification(this, LOG_TAG, bean, from);
        }
    }

    @Override
    public void onDeletedMessages() {
        Logger.logInfo(LOG_TAG, "[onDeletedMessages]");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        Logger.logInfo(LOG_TAG, "[onMessageSent]");
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception error) {
        super.onSendError(msgId, error);
        Logger.logVerbose(LOG_TAG, error, "[onSendError]");
    }
}
