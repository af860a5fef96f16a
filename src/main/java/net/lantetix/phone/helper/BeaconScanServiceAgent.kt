/*
 * Moves the starting and stopping of the beacon scan service onto WorkManager. start enqueues a
 * one-time worker carrying an action and a beacon id, and the worker maps the action to a
 * foreground-service start or a delayed stopService. All requests share one unique work name with
 * APPEND, so they run one after another in the order they were enqueued.
 */
package net.lantetix.phone.helper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger

/**
 * for 開始、結束Beacon掃描Service act
 */
object BeaconScanServiceAgent {

    private val TAG = BeaconScanServiceAgent::class.java.simpleName

    /**
     * 依據[action]類型，排入啟動或停止Beacon掃描Service的工作
     */
    fun start(action: String, beaconId: Long? = 0L) {
        Logger.logInfo(TAG, "[enqueue]: $action")
        // Because of APPEND, a start enqueued right after a stop waits until the stop's delay and
        // stopService have finished, so the stop does not undo a later start.
        WorkManager.getInstance()
            .enqueueUniqueWork(
                TAG,
                ExistingWorkPolicy.APPEND,
                OneTimeWorkRequest.Builder(ServiceActionWorker::class.java)
                    .addTag(TAG)
                    .setInputData(
                        Data.Builder()
                            .putString("key_action", action)
                            .putLong("key_beacon_id", beaconId ?: 0L)
                            .build()
                    )
                    .build()
            )
    }

    class ServiceActionWorker(
        private val context: Context,
        params: WorkerParameters
    ) : Worker(context, params) {

        companion object {}

        override fun doWork(): ListenableWorker.Result {
            val action: String? = inputData.getString("key_action")
            // A missing id reads as 0, the same value start() stores when beaconId is null.
            val beaconId = inputData.getLong("key_beacon_id", 0)
            // A null or unrecognized action does nothing, and the worker reports success in every
            // case, so WorkManager never retries.
            action?.let {
                when(it){
                    "start_by_app",
                    "start_by_alarm",
                    "start_by_campaign",
                    "start_by_boot" -> {
                        launchService(context, it)
                    }

                    "start_by_beacon" -> {
                        // Only this action passes the beacon id on to the service, as an intent
                        // extra under the same key.
                        val extra = Bundle()
                        extra.putLong("key_beacon_id", beaconId)
                        launchService(context, it, extra)
                    }

                    "stop" -> {
                        Logger.logInfo(TAG, "[doWork]: wait for 5 secs to stop service.")
                        // The sleep blocks this worker thread for REMAIN_STOP_DELAY, and with it
                        // the queue of later requests.
                        Thread.sleep(BeaconUtils.REMAIN_STOP_DELAY)
                        val serviceIntent = BeaconUtils.createServiceIntent(context)
                        Logger.logInfo(TAG, "[doWork]: stop service now.")
                        context.stopService(serviceIntent)
                    }

                    else -> {}

                }
            }
            return ListenableWorker.Result.success()
        }

        private fun launchService(ctx: Context, action: String, bundle: Bundle? = null) {
            val intent = BeaconUtils.createServiceIntent(ctx)

            Logger.logDebug(TAG, "[launchService] action " + action)
            // The intent action carries the start reason that was given to start.
            intent.action = action
            bundle?.let {
                intent.putExtras(it)
            }
            startServiceSafely(ctx, intent)
        }

        private fun startServiceSafely(ctx: Context, intent: Intent) {
            try {
                // Any exception from starting the service is logged and swallowed so doWork still
                // returns success.
                ContextCompat.startForegroundService(ctx, intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logWarn(TAG, "tryToStartService: " + e.message)
            }
        }

    }
}
