/*
 * Runs BLE beacon scans on a dedicated background HandlerThread and reports results to a listener
 * on the main thread. startScan, stopScan and release only post messages. ThreadMessageCallback
 * handles those messages in queue order and picks the ScanCallback API or the older LeScanCallback
 * API by SDK level. Scan callbacks merge hits into scanResultMap, keyed by major and minor. A
 * self-rescheduling MSG_REPEAT message drains that map every interval, fills in proximity and
 * posts the list to UiMessageCallback. Results, stops and errors all reach the listener through
 * the main-thread handler. After release, the isQuit flag makes startScan, stopScan and release
 * return at once.
 */
package net.lantetix.phone.mvp.service.worker

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import net.lantetix.phone.config.BeaconConstants
import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean
import net.lantetix.phone.util.BeaconParser
import net.lantetix.phone.util.Logger
import java.lang.ref.WeakReference

class BeaconBleScanner : BeaconScanner {

    /**
     * Held weakly so the scanner does not keep the listener alive. Once the listener is collected,
     * UiMessageCallback returns false and drops every UI message.
     */
    private var listenerRef: WeakReference<BeaconScanner.ScanListener>? = null
    /**
     * Non-null only while a scan started through the API 21+ path is registered.
     * doStopAfterLollipop clears it, and hasActiveCallback reads it before release.
     */
    private var bleScanCallback: ScanCallback? = null
    // LE scan for Android 4
    private var leScanCallback: BluetoothAdapter.LeScanCallback? = null
    /**
     * Set once by release and never reset, so a released instance cannot be started again.
     */
    private var isQuit = false

    /**
     * Created on first access. The thread starts at maximum priority, and its looper runs the
     * start, repeat, stop and release handling one message at a time.
     */
    private val threadHandlerLazy: Handler by lazy {
        val handlerThread = HandlerThread("BeaconScanHandler")
        handlerThread.priority = Thread.MAX_PRIORITY
        handlerThread.start()
        val handlerCallback = ThreadMessageCallback()
        Handler(handlerThread.looper, handlerCallback)
    }

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private val uiHandlerLazy: Handler by lazy {
        val callback = UiMessageCallback()
        Handler(Looper.getMainLooper(), callback)
    }

    /**
     * Written by mergeScanResult from the scan callbacks and emptied by handlerMsgRepeat. Both
     * lock on the map itself.
     */
    private val scanResultMap = HashMap<String, BluetoothScanResultBean>() // <"major_minor", result>

    /**
     * Stays empty until setUuid is called. A blank value makes handlerMsgStart report an error
     * through checkUuid.
     */
    private var uuid: String = ""

    /**
     * Delay between repeat drains. It is private and never reassigned, so every cycle is 2000 ms.
     */
    private var scanInterval: Long = 2000 // msec

    /**
     * The old reference is cleared first. Passing null therefore leaves a cleared reference
     * behind, and later UI messages are dropped.
     */
    override fun setListener(listener: BeaconScanner.ScanListener?) {
        listenerRef?.clear()
        listener?.let {
            listenerRef = WeakReference(it)
        }
    }

    /**
     * Only read inside startScan, so a change applies to the next start and not to one already
     * queued.
     */
    override fun setUuid(uuid: String) {
        this.uuid = uuid
    }

    /**
     * The uuid and interval are copied into the Bundle now, so the queued start uses the values
     * from the moment of the call.
     */
    override fun startScan() {
        Logger.logDebug(TAG, "[startScan] isQuit $isQuit")
        if (isQuit) {
            return
        }

        val startMsg = Message.obtain(getThreadHandler(), MSG_START)
        val data = Bundle()
        data.putString(KEY_DATA_STR_UUID, uuid)
        data.putLong(KEY_DATA_LONG_INTERVAL, scanInterval)
        startMsg.data = data
        getThreadHandler().sendMessage(startMsg)
    }

    /**
     * Removing the queued repeat here keeps a drain from running before the stop. handlerMsgStop
     * removes it again in case a repeat being handled has already reposted itself.
     */
    override fun stopScan() {
        Logger.logDebug(TAG, "[stopScan] isQuit $isQuit")
        if (isQuit) {
            return
        }

        getThreadHandler().removeMessages(MSG_REPEAT)
        getThreadHandler().sendEmptyMessage(MSG_STOP)
    }

    /**
     * isQuit is set on the caller's thread at once, but the looper quits only when MSG_RELEASE is
     * handled. Queued start and repeat messages are discarded, while an already queued MSG_STOP
     * still runs first.
     */
    @Throws(IllegalStateException::class)
    override fun release() {
        Logger.logDebug(TAG, "[release] isQuit $isQuit")
        if (isQuit) {
            return
        }

        // force to force stop the scanner
        isQuit = true

        val handler = getThreadHandler()

        handler.removeMessages(MSG_START)
        handler.removeMessages(MSG_REPEAT)
        handler.sendEmptyMessage(MSG_RELEASE)
    }

    /**
     * The hasMessages guard keeps at most one repeat queued. The interval is stored both in obj
     * and in arg1, and handlerMsgRepeat reads only arg1 for the next delay.
     */
    private fun scheduleRepeatCheck(interval: Long) {
        if (getThreadHandler().hasMessages(MSG_REPEAT)) {
            Logger.logWarn(TAG, "[sendRepeatCheckMessage] is running...")
            return
        }

        val repeatMsg = Message.obtain(getThreadHandler(), MSG_REPEAT, interval)
        repeatMsg.arg1 = interval.toInt()

        getThreadHandler().sendMessageDelayed(repeatMsg, interval)
    }

    /**
     * Every message is handled on the BeaconScanHandler thread. Any unknown what value is still
     * reported as consumed.
     */
    private inner class ThreadMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg == null) {
                return true
            }

            when (msg.what) {
                MSG_START -> {
                    handlerMsgStart(msg.data)
                }
                MSG_REPEAT -> {
                    handlerMsgRepeat(msg)
                }
                MSG_STOP -> {
                    handlerMsgStop()
                }
                MSG_RELEASE -> {
                    handlerMsgRelease()
                }
            }

            return true
        }

        /**
         * The checks run in this order: a blank uuid posts an error, a missing adapter posts an
         * error, a disabled adapter posts a stop, and an SDK below 18 posts an error.
         */
        private fun handlerMsgStart(data: Bundle) {
            Logger.logDebug(TAG, "[handlerMsgStart]")
            val targetUuid = data.getString(KEY_DATA_STR_UUID)
            val interval = data.getLong(KEY_DATA_LONG_INTERVAL)

            val checkUuidResult = checkUuid(targetUuid)
            if (checkUuidResult == null) {
                postScanError()
                return
            }

            // get adapter
            val bleAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bleAdapter == null) {
                Logger.logWarn(TAG, "[handlerMsgStart] Bluetooth is not supported")
                postScanError()
                return
            }

            if (!bleAdapter.isEnabled) {
                Logger.logWarn(TAG, "[handlerMsgStart] Bluetooth is disable")
                postScanStopped()
                return
            }

            // do scan
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                doScanAfterLollipop(bleAdapter, checkUuidResult, interval)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                doScanAfterJellyBeanMr2(bleAdapter, checkUuidResult, interval)
            } else {
                Logger.logWarn(TAG, "[handlerMsgStart] Android version ${Build.VERSION.SDK_INT} is not supported")
                postScanError()
            }
        }

        /**
         * The method reposts a copy before doing any check, because the looper recycles the
         * original after dispatch. While the adapter stays disabled, a stopped event is therefore
         * posted every interval until stopScan removes the repeat.
         */
        private fun handlerMsgRepeat(message: Message) {
            getThreadHandler().sendMessageDelayed(Message.obtain(message), message.arg1.toLong())

            val bleAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bleAdapter != null && !bleAdapter.isEnabled) {
                Logger.logWarn(TAG, "[handlerMsgRepeat] Bluetooth is disable")
                postScanStopped()
                return
            }

            handlerMsgIdle()

            var scanResults: List<BluetoothScanResultBean> = emptyList()
            // The snapshot is taken and the map cleared under one lock, so each interval starts
            // empty. Each batch holds at most one bean per major_minor key.
            synchronized(scanResultMap) {
                if (scanResultMap.isNotEmpty()) {
                    scanResults = scanResultMap.values.toList()
                    scanResultMap.clear()
                }
            }
            if (scanResults.isNotEmpty()) {
                Logger.logDebug(TAG, "[handlerMsgRepeat] ${scanResults.size}, $scanResults")

                // map is used only for its side effect of setting proximity on each bean.
                scanResults.map { result ->
                    result.proximity = BeaconParser.estimateProximity(result.txPower, result.rssi)
                }
            }

            // notify
            val stopMessage = Message.obtain(getUiHandler(), MSG_UI_DID_SCAN)
            // The list is sent even when empty, so the listener hears once per interval whether or
            // not beacons were seen.
            stopMessage.obj = scanResults
            getUiHandler().sendMessage(stopMessage)
        }

        /**
         * Removing the repeat ends the drain cycle. The stop routine is then chosen by the same
         * SDK thresholds as the start.
         */
        private fun handlerMsgStop() {
            Logger.logDebug(TAG, "[handlerMsgStop]")
            getThreadHandler().removeMessages(MSG_REPEAT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                doStopAfterLollipop()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                doStopAfterJellyBeanMr2()
            } else {
                Logger.logWarn(TAG, "[handlerMsgStop] Android version ${Build.VERSION.SDK_INT} is not supported")
            }
        }

        /**
         * stopScan clears the registered callback beforehand. If a callback is still set, this
         * throws on the handler thread, not on the thread that called release.
         */
        @Throws(IllegalStateException::class)
        private fun handlerMsgRelease() {
            Logger.logDebug(TAG, "[handlerMsgRelease]")
            if (hasActiveCallback()) {
                throw IllegalStateException("Bluetooth is still scanning in the background")
            }

            // All pending messages are dropped. quitSafely still lets already due messages finish,
            // while quit discards them.
            getThreadHandler().removeCallbacksAndMessages(null)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getThreadHandler().looper.quitSafely()
            } else {
                getThreadHandler().looper.quit()
            }
        }

        /**
         * Empty body, called once per repeat cycle before the map is drained.
         */
        private fun handlerMsgIdle() {
        }
    }

    private inner class UiMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Returning false here leaves the message unhandled when no listener is alive.
            val listener = listenerRef?.get() ?: return false

            when (msg?.what) {
                MSG_UI_DID_SCAN -> {
                    @Suppress("UNCHECKED_CAST")
                    val results = msg?.obj as List<BluetoothScanResultBean>
                    listener.onScanResults(results)
                }

                MSG_UI_DID_STOP -> {
                    listener.onScanStopped()
                }

                MSG_UI_DID_ERROR -> {
                    listener.onScanError()
                }
            }

            return true
        }
    }

    private fun postScanStopped() {
        getUiHandler().sendEmptyMessage(MSG_UI_DID_STOP)
    }

    private fun postScanError() {
        getUiHandler().sendEmptyMessage(MSG_UI_DID_ERROR)
    }

    /**
     * Returns null for null, empty or whitespace-only input. Any other string is returned
     * unchanged, with no format check.
     */
    private fun checkUuid(targetUuid: String?): String? {
        if (targetUuid.isNullOrBlank()) {
            Logger.logWarn(TAG, "[checkUuid] illegal uuid: $targetUuid")
            return null
        }

        return targetUuid
    }

    /**
     * Below API 18 this is always false, since neither scan path is used there.
     */
    private fun hasActiveCallback(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleScanCallback != null
        } else {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && leScanCallback != null
        }
    }

    /**
     * Any earlier scan on this path is stopped before the new one starts, so only one ScanCallback
     * stays registered. The repeat drain is scheduled only after startScan returns.
     */
    private fun doScanAfterLollipop(bleAdapter: BluetoothAdapter, targetUuid: String, interval: Long) {
        val scanner = bleAdapter.bluetoothLeScanner
        if (scanner == null) {
            Logger.logWarn(TAG, "[doScanAfterLollipop] no scanner")
            postScanError()
            return
        }

        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)

                // Results without a scan record are skipped.
                val beaconData = result.scanRecord ?: return
                val scanResultBean = BeaconParser.parse(beaconData.bytes)
                // Every accepted bean carries the target uuid, because the manufacturer-data
                // filter decides which records arrive.
                scanResultBean.uuid = targetUuid
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && result.txPower != ScanResult.TX_POWER_NOT_PRESENT) {
                    // Before API 26, or when no TX power is advertised, the txPower field keeps whatever the parser set.
                    scanResultBean.txPower = result.txPower
                }
                scanResultBean.rssi = result.rssi.toDouble()
                // deviceName holds the device's hardware address, not its advertised name.
                scanResultBean.deviceName = result.device.address

                mergeScanResult(scanResultBean)
            }

            // Batch results are not merged. Each batch delivery reaches the listener as
            // onScanStopped.
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                super.onBatchScanResults(results)
                Logger.logDebug(TAG, "[onBatchScanResults] results size ${results.size}")
                postScanStopped()
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                Logger.logWarn(TAG, "[onScanFailed] errorCode $errorCode")
                postScanStopped()
            }
        }

        // The filter matches manufacturer data built from the uuid bytes, compared under the mask
        // from BeaconConstants.
        val mdBytes = BeaconParser.uuidToBytes(targetUuid)
        val scanFilter = ScanFilter.Builder()
                .setManufacturerData(APPLE_COMPANY_ID, mdBytes, BeaconConstants.manufacturerDataMask())
                .build()

        val scanFilterList = arrayListOf(scanFilter)
        // Default settings, so no report delay or scan mode is set here.
        val scanSettings = ScanSettings.Builder()
                .build()

        // If startScan throws, bleScanCallback stays null, no repeat is scheduled and the listener
        // gets onScanStopped.
        try {
            doStopAfterLollipop()
            scanner.startScan(scanFilterList, scanSettings, callback)
            bleScanCallback = callback

            scheduleRepeatCheck(interval)
        } catch (e: Exception) {
            Logger.logDebug(TAG, e, "[doScanAfterLollipop] BLE startScan exception")
            postScanStopped()
        }
    }

    /**
     * The field is cleared before stopScan is called, so hasActiveCallback turns false even when
     * stopScan throws.
     */
    private fun doStopAfterLollipop() {
        val callback: ScanCallback? = bleScanCallback
        if (callback != null) {
            bleScanCallback = null

            val bleAdapter = BluetoothAdapter.getDefaultAdapter()
            val scanner = bleAdapter?.bluetoothLeScanner
            try {
                scanner?.stopScan(callback)
                Logger.logDebug(TAG, "[doStopAfterLollipop] BLE stopScan")
            } catch (e: Exception) {
                Logger.logDebug(TAG, e, "[doScanAfterLollipop] BLE stopScan exception")
            }
        }
    }

    // Do Bluetooth LE scan on Android 4.3+(but compatible with Android 5+)
    @Suppress("DEPRECATION")
    private fun doScanAfterJellyBeanMr2(bleAdapter: BluetoothAdapter, targetUuid: String, interval: Long) {
        // The legacy path has no scan filter, so the uuid is compared in code in its hyphen-less
        // form. For example, a target "0000-11" is compared as "000011", and the check is
        // case-sensitive.
        val targetUuidNoTail = targetUuid.replace("-", "")

        val deviceCallback = object : BluetoothAdapter.LeScanCallback {
            override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                val scanResultBean = BeaconParser.parse(scanRecord)
                if (scanResultBean.uuid == targetUuidNoTail) {
                    // Restores the hyphenated form so both scan paths report the uuid the same
                    // way.
                    scanResultBean.uuid = targetUuid
                    scanResultBean.rssi = rssi.toDouble()
                    scanResultBean.deviceName = device.address

                    mergeScanResult(scanResultBean)
                }
            }
        }
        // isStarted stays false if startLeScan returns false or throws, and that leads to
        // onScanStopped.
        var isStarted = false
        try {
            Logger.logDebug(TAG, "[doScanAfterJellyBeanMr2] startLeScan +")
            doStopAfterJellyBeanMr2()
            isStarted = bleAdapter.startLeScan(deviceCallback)
            Logger.logDebug(TAG, "[doScanAfterJellyBeanMr2] startLeScan -")
        } catch (e: Exception) {
            Logger.logDebug(TAG, e, "[doScanAfterJellyBeanMr2] BLE startLeScan exception")
        }

        if (isStarted) {
            Logger.logDebug(TAG, "[doScanAfterJellyBeanMr2] the scan was started")
            leScanCallback = deviceCallback

            scheduleRepeatCheck(interval)
        } else {
            Logger.logWarn(TAG, "[doScanAfterJellyBeanMr2] failed to startLeScan()")
            postScanStopped()
        }
    }

    // Do stop Bluetooth LE scan on Android 4.3+(but compatible with Android 5+)
    @Suppress("DEPRECATION")
    private fun doStopAfterJellyBeanMr2() {
        // Cleared before stopLeScan for the same reason as doStopAfterLollipop.
        val callback = leScanCallback
        if (callback != null) {
            leScanCallback = null

            val bleAdapter = BluetoothAdapter.getDefaultAdapter()
            try {
                bleAdapter?.stopLeScan(callback)
                Logger.logDebug(TAG, "[doStopAfterJellyBeanMr2] BLE stopScan")
            } catch (e: Exception) {
                Logger.logDebug(TAG, e, "[doStopAfterJellyBeanMr2] BLE stopLeScan exception")
            }
        }
    }

    // Keeps the stronger signal per major/minor pair
    private fun mergeScanResult(newResult: BluetoothScanResultBean) {
        // For example, major 1 and minor 2 give the key "1_2". Only a strictly higher rssi
        // replaces the stored bean, so on a tie the earlier result stays.
        val key = "${newResult.major}_${newResult.minor}"
        synchronized(scanResultMap) {
            val theResult = scanResultMap[key]
            if (theResult == null || theResult.rssi < newResult.rssi) {
                scanResultMap[key] = newResult
            }
        }
    }

    private fun getUiHandler(): Handler {
        return uiHandlerLazy
    }

    /**
     * The first call starts the BeaconScanHandler thread through the lazy delegate.
     */
    private fun getThreadHandler(): Handler {
        return threadHandlerLazy
    }

    companion object {
        private val TAG = BeaconBleScanner::class.java.simpleName

        private const val APPLE_COMPANY_ID = 76

        // message
        private const val MSG_START         = 1000
        private const val MSG_REPEAT        = 1002
        private const val MSG_STOP          = 1001
        private const val MSG_RELEASE       = 1003
        /**
         * UI ids are handled only by UiMessageCallback, and the thread ids only by
         * ThreadMessageCallback.
         */
        private const val MSG_UI_DID_SCAN   = 2000
        private const val MSG_UI_DID_STOP   = 2001
        private const val MSG_UI_DID_ERROR  = 2002

        /**
         * Keys for the Bundle that startScan builds and handlerMsgStart reads.
         */
        private const val KEY_DATA_STR_UUID     = "key_data_str_uuid"
        private const val KEY_DATA_LONG_INTERVAL = "key_data_long_interval"
    }
}
