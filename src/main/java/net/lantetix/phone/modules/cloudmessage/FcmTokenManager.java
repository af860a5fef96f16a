/*
 * Static helpers around the FCM token and the push channel selection, both kept in the app's
 * preferences through ProviderRegistry. fetchToken prefers the token Firebase already holds and
 * falls back to the stored one, getRegistrationToken requests one from Firebase, and saveToken
 * stores it. saveChannels writes the chosen channel list as JSON, which getChannelPref reads back
 * with brackets removed.
 */
package net.lantetix.phone.modules.cloudmessage;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.List;

import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.JsonUtils;
import net.lantetix.phone.util.Logger;

public class FcmTokenManager {

    private static final String LOG_TAG = "a";

    public static void saveToken(String token){
        ProviderRegistry.INSTANCE.getPreference().getCloudMessagePreference().setCmToken(token);
    }

    public static String fetchToken(){
        String fcmTokenStr = null;

        try {
            // The returned Task is checked at once without waiting, so a task still pending counts
            // as no token; exceptions are logged and likewise fall back to the stored token.
            Task<InstanceIdResult> instanceIdResult =  FirebaseInstanceId.getInstance().getInstanceId();
            if(instanceIdResult.isSuccessful()) {
                fcmTokenStr = instanceIdResult.getResult().getToken();
            }
        } catch(Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }

        if (TextUtils.isEmpty(fcmTokenStr)) {
            fcmTokenStr = ProviderRegistry.INSTANCE.getPreference().getCloudMessagePreference().getCmToken();
        } else {
            //Save token in here for next update
            saveToken(fcmTokenStr);
        }

        return fcmTokenStr;
    }

    public static String getChannelPref(){
        String strChannelPref = ProviderRegistry.INSTANCE.getPreference().getAppPreference().getPushChannelSwitch();
        // Removes every [ and ] character; a stored value of [1,2,5] becomes 1,2,5.
        strChannelPref = strChannelPref.replaceAll("[\\[\\]]", "");
        return strChannelPref;
    }

    public static void saveChannels(List<Integer> selectedChannels){
        // A null list leaves the stored selection unchanged, while an empty list is still written.
        if(selectedChannels == null) {
            return;
        }

        String channelPrefValue = JsonUtils.INSTANCE.toJson(selectedChannels);
        ProviderRegistry.INSTANCE.getPreference().getAppPreference().setPushChannelSwitch(channelPrefValue);
        Logger.logDebug(LOG_TAG, "[syncChannels] prefValue: ", channelPrefValue);
    }

    /**
     * Blocks on Firebase and may throw IOException, which both callers in this package catch.
     */
    public static String getRegistrationToken() throws IOException {
        String subType = "FCM";
        String registerToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", subType);
        Logger.logNotice(LOG_TAG, "[getRegistrationIdOnBlockingThread] token exist: " + !TextUtils.isEmpty(registerToken));
        return registerToken;
    }
}
