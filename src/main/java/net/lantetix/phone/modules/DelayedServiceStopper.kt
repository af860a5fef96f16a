/*
 * Stops the beacon scanning service after a delay, using a Timer thread. The context is held only
 * through a WeakReference, so a pending stop does not keep it alive.
 */
package net.lantetix.phone.modules

import android.content.Context
import android.content.Intent
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class DelayedServiceStopper(context: Context) {

    private val tag: String = javaClass.simpleName

    private val contextRef = WeakReference(context)
    private val timer = Timer()

    fun scheduleStop(delayMs: Long) {
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    // If the context was collected before the delay ended, the stop is skipped.
                    this@DelayedServiceStopper.contextRef.get()?.let { context -> this@DelayedServiceStopper.stopScanService(context) }
                }
            },
            delayMs
        )
    }

    fun cancel() {
        // A cancelled Timer cannot schedule again, so any later scheduleStop call throws
        // IllegalStateException.
        timer.cancel()
    }

    private fun stopScanService(context: Context) {
        val serviceIntent: Intent = BeaconUtils.createServiceIntent(context)
        try {
            context.stopService(serviceIntent)
        } catch (e: Exception) {
            Logger.logError(tag, e.message)
        }

    }
}
