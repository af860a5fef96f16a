/*
 * Receives the push SDK's callbacks for a client id, pass-through payloads and status events. A
 * new client id is saved through FcmTokenManager, registered with PushRegistrar along with the
 * current push preference, and then announced by a local broadcast. A payload is decoded as UTF-8
 * JSON into a NotificationRespVo, mapped to a NotificationBean and passed to
 * PushNotificationHandler. Payloads that cannot be parsed are logged and dropped. The remaining
 * callbacks only write log lines.
 */
package net.lantetix.phone.modules.cloudmessage

import android.content.Context
import android.content.Intent
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import net.lantetix.phone.helper.LocalBroadcastHelper
import net.lantetix.phone.modules.PushRegistrar
import net.lantetix.phone.mvp.data.responsevo.NotificationMapper
import net.lantetix.phone.mvp.data.responsevo.NotificationRespVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.JsonUtils
import net.lantetix.phone.util.Logger

/**
 * sdk收到message或是其他event, 是從這邊callback
 */
class GetUiMessageService : GTIntentService() {

    companion object {
        private const val TAG = "GetUiMessageService"
    }

    /** 接收 cid  */
    override fun onReceiveClientId(context: Context, clientId: String?) {
        Logger.logDebug(TAG, "[onReceiveClientId] clientId: $clientId")
        // A null or empty id is reported as an exception and stops here, so nothing is saved,
        // registered or broadcast.
        if (clientId.isNullOrEmpty()) {
            Logger.logException(Exception("Invalid clientId = $clientId."))
            return
        }
        FcmTokenManager.saveToken(clientId)
        // The preference is read at the moment the id arrives, so registration carries whatever
        // push setting the user has then.
        val isPushEnabled = ProviderRegistry.preference.getAppPreference().isPushUiNotification()
        PushRegistrar(this).also {
            it.registerToken(AppUtils.requestTag("test_push_settings"), clientId, isPushEnabled)
            // Listeners filter on the action string "event_id_cm_token_registered". The broadcast
            // is sent right after registerToken is called, in the same block.
            LocalBroadcastHelper.sendBroadcast(this, Intent("event_id_cm_token_registered"), hashCode())
        }
    }

    /** 处理透传消息 eg. 是通知或命令  */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val payload = msg.payload
        // A null payload leaves rawContent null. If fromJson yields null the mapper is skipped, so
        // a missing payload, a parse failure and a null mapping all end in the null branch below.
        val rawContent = payload?.toString(Charsets.UTF_8)
        Logger.logNotice(TAG, "[onReceiveMessageData] payload: $rawContent")
        val notification = JsonUtils.fromJson(rawContent, NotificationRespVo::class.java)?.let {
            NotificationMapper.toNotificationBean(it)
        }
        if (notification == null) {
            Logger.logWarn(TAG, "[onReceiveMessageData] NotificationBean is null")
            // The exception text carries the raw payload, so the bad input can be seen in the
            // crash log.
            Logger.logException(Exception("NotificationBean parse fail: $rawContent"))
            return
        }
        // remoteMessageId is left at its default of null, so the handler's log messages print
        // "From null" for messages from this path.
        PushNotificationHandler.handleNotification(this, TAG, notification)
    }

    /** 接收 sdk 回傳的狀態  */
    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        // The online state, service pid, command results, and notification arrivals and clicks are
        // only logged, and no app state changes in these callbacks.
        Logger.logDebug(TAG, "[onReceiveOnlineState]: $online")
    }

    /** 接收 sdk 回傳的推播服務 pid  */
    override fun onReceiveServicePid(context: Context, pid: Int) {
        Logger.logDebug(TAG, "[onReceiveServicePid] pid: $pid")
    }

    /** 接收命令的回覆結果 */
    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Logger.logDebug(TAG, "[onReceiveCommandResult] action: ${cmdMessage.action}")
    }

    /** 接收通知消息到達  */
    override fun onNotificationMessageArrived(context: Context, gtNotificationMessage: GTNotificationMessage) {
        Logger.logDebug(TAG, "[onNotificationMessageArrived] title: ${gtNotificationMessage.title}, content: ${gtNotificationMessage.content}")
    }

    /** 接收通知消息點擊 */
    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        Logger.logDebug(TAG, "[onNotificationMessageClicked] title: ${msg.title}, content: ${msg.content}")
    }
}
