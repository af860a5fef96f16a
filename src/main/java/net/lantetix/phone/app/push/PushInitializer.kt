/*
 * Starts the push SDK, registering one service class for push and another for its intent service,
 * and separately initializes GsManager.
 */
package net.lantetix.phone.app.push

import android.content.Context
import com.getui.gs.sdk.GsManager
import com.igexin.sdk.PushManager
import net.lantetix.phone.modules.cloudmessage.GetUiMessageService
import net.lantetix.phone.modules.cloudmessage.GetUiPushService

object PushInitializer {
    fun initPush(context: Context) {
        PushManager.getInstance().apply {
            // Both push calls use applicationContext, whatever Context the caller passes, while
            // initGetuiGs passes the given context as it is.
            initialize(context.applicationContext, GetUiPushService::class.java)
            registerPushIntentService(
                context.applicationContext,
                GetUiMessageService::class.java
            )
        }
    }


    fun initGetuiGs(context: Context) {
        GsManager.getInstance().init(context)
    }
}
