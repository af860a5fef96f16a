/*
 * Hosts the push SDK's long-running service by logging each Android Service lifecycle callback and
 * forwarding it to the GTServiceManager singleton. Create, start, bind, destroy and low-memory
 * events all pass through. The start mode and the binder handed back to Android come from the SDK,
 * not from this class.
 */
package net.lantetix.phone.modules.cloudmessage

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.GTServiceManager
import net.lantetix.phone.util.Logger

/**
 * service是sdk主要生命週期
 */
class GetUiPushService : Service() {

    companion object {
        private const val TAG = "GetUiPushService"
    }

    override fun onCreate() {
        super.onCreate()
        Logger.logDebug(TAG, "[onCreate]")
        GTServiceManager.getInstance().onCreate(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The superclass result is discarded. The SDK's return value alone decides how Android
        // treats the service after its process is killed.
        super.onStartCommand(intent, flags, startId)
        Logger.logDebug(TAG, "[onStartCommand] flags: $flags, startId: $startId")
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        Logger.logDebug(TAG, "[onBind] onBind: $intent")
        return GTServiceManager.getInstance().onBind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logDebug(TAG, "[onDestroy]")
        GTServiceManager.getInstance().onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger.logDebug(TAG, "[onLowMemory]")
        GTServiceManager.getInstance().onLowMemory()
    }
}
