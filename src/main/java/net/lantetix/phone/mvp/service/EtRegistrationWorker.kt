/*
 * Runs as a WorkManager job that refreshes the FCM registration token. When the fetched token
 * differs from the stored one, it saves the token, registers it with PushRegistrar along with the
 * push-notification preference, sends a local broadcast and reports it to AppsFlyer. An
 * IOException while fetching makes the work fail.
 */
package net.lantetix.phone.mvp.service

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.IOException
import net.lantetix.phone.helper.LocalBroadcastHelper
import net.lantetix.phone.modules.AppsFlyerHelper
import net.lantetix.phone.modules.PushRegistrar
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Logger

class EtRegistrationWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): ListenableWorker.Result {
        Logger.logNotice(TAG, "[doWork]")

        // The stored token is read before fetching, so it can be compared with the new one.
        val oldToken = FcmTokenManager.fetchToken()
        val token = try {
            Logger.logNotice(TAG, "[doWork] old fcm token: $oldToken")
            FcmTokenManager.getRegistrationToken().also {
                Logger.logNotice(TAG, "[doWork] new fcm token: $it")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.logException(e)
            // Only IOException is caught here. Other exceptions propagate out of doWork.
            null
        }

        return if (token != null) {
            // For example, a stored null with a new "abc" triggers registration. An identical
            // token returns success without any side effects.
            if (oldToken.isNullOrEmpty() || oldToken != token) {
                FcmTokenManager.saveToken(token)
                val pushSettings = ProviderRegistry.preference.getAppPreference().isPushUiNotification()
                PushRegistrar(applicationContext).registerToken(AppUtils.requestTag("test_push_settings"), token, pushSettings)
                LocalBroadcastHelper.sendBroadcast(applicationContext, Intent("event_id_cm_token_registered"), hashCode())
                AppsFlyerHelper.trackEvent(applicationContext, token)
            }

            ListenableWorker.Result.success()
        } else {
            // failure() marks the work as failed, so WorkManager does not retry it automatically.
            ListenableWorker.Result.failure()
        }
    }

    companion object {
        private val TAG: String = EtRegistrationWorker::class.java.simpleName
    }
}
