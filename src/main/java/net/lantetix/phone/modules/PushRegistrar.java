/*
 * Sends the device's push token to the server through PushRegistrationModel and logs each answer.
 * registerToken sends a token it is given, with an explicit flag. onChannelsChanged sends the
 * token FcmTokenManager stored, with the saved channel list and the flag from app preferences.
 * Both use one model, built from ProviderRegistry in the constructor, and one shared
 * CompositeCall; register only enqueues a background worker.
 */
package net.lantetix.phone.modules;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;

import net.lantetix.phone.modules.cloudmessage.ChannelChangeListener;
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager;
import net.lantetix.phone.mvp.data.responsevo.RegPushRespVo;
import net.lantetix.phone.mvp.model.api.PushRegistrationModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.service.EtRegistrationWorker;
import net.lantetix.phone.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers the push token (FCM token or Getui client id) with the server, together with the
 * push-enabled flag, and re-registers it when the push channels change.
 */
public class PushRegistrar implements ChannelChangeListener {

    private static final String TAG = PushRegistrar.class.getSimpleName();

    private final PushRegistrationModel model;
    private final CompositeCall compositeCall = new CompositeCall();

    public PushRegistrar(Context context) {
        model = new PushRegistrationModel(TAG,
                ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData(),
                ProviderRegistry.INSTANCE.getMemberX());
    }

    /**
     * True when a push token has been received and stored.
     */
    public static boolean isRegistered() {
        return !TextUtils.isEmpty(FcmTokenManager.fetchToken());
    }

    /**
     * Fetches a new token in the background; EtRegistrationWorker registers it when it changed.
     */
    public static void register(Context context) {
        // The no-argument getInstance relies on WorkManager having been initialised before this
        // call.
        WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(EtRegistrationWorker.class).build());
    }

    public void registerToken(String reqTag, String token, boolean enabled) {
        Logger.logDebug(TAG, "[registerToken] enabled: ", enabled);
        IEtPreference.AppPreference appPreference = ProviderRegistry.INSTANCE.getPreference().getAppPreference();
        model.registerPush(appPreference.getAppConfig(), toPushValue(enabled), token,
                appPreference.getCountryCode(), reqTag, compositeCall, new LogCallback(reqTag));
    }

    /**
     * Saves the new channel list and registers the stored token with it.
     */
    @Override
    public void onChannelsChanged(String tag, ArrayList<Integer> changeChannelList) {
        String token = FcmTokenManager.fetchToken();
        // Without a stored token nothing is sent, and the new channel list is not saved either,
        // because the return comes before saveChannels.
        if (TextUtils.isEmpty(token)) {
            Logger.logWarn(TAG, "[onChannelsChanged] no push token");
            return;
        }
        // The list is stored before the request is built, and the channel value sent is read from
        // FcmTokenManager.getChannelPref after this save.
        FcmTokenManager.saveChannels(changeChannelList);
        IEtPreference.AppPreference appPreference = ProviderRegistry.INSTANCE.getPreference().getAppPreference();
        // The push flag here comes from the stored UI notification setting rather than from a
        // caller argument; for example, true is sent as "1".
        model.registerPushWithChannels(appPreference.getAppConfig(), toPushValue(appPreference.isPushUiNotification()), token,
                appPreference.getCountryCode(), FcmTokenManager.getChannelPref(), tag, compositeCall,
                new LogCallback(tag));
    }

    private static String toPushValue(boolean enabled) {
        // Maps the flag to the string sent in requests: true becomes "1" and false becomes "0".
        return enabled ? "1" : "0";
    }

    /**
     * Only logs. Results are neither stored nor passed back, so callers of registerToken and
     * onChannelsChanged get no completion signal.
     */
    private static class LogCallback implements Callback<RegPushRespVo> {
        private final String reqTag;

        LogCallback(String reqTag) {
            this.reqTag = reqTag;
        }

        @Override
        public void onResponse(Call<RegPushRespVo> call, Response<RegPushRespVo> response) {
            // Both callbacks log under the "[registerToken]" label, even for requests that came
            // from onChannelsChanged.
            Logger.logDebug(TAG, "[registerToken] ", reqTag, " push: ", response.body().getPush());
        }

        @Override
        public void onFailure(Call<RegPushRespVo> call, Throwable t) {
            Logger.logWarn(TAG, "[registerToken] ", reqTag, " failed: ", t.getMessage());
        }
    }
}
