package net.lantetix.phone.mvp.service.worker

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.lantetix.phone.config.BeaconConstants
import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean
import net.lantetix.phone.util.BeaconParser
import net.lantetix.phone.util.Logger

/**
 * worker to scan beacon
 */
class BeaconScanWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {

        private val TAG: String = BeaconScanWorker::class.java.simpleName

    }

    // constant keys
    private val KEY_INT_IDENTIFIER = "key_int_identifier"
    private val KEY_STR_UUID = "key_str_uuid"
    private val KEY_LONG_STOP_INTERVAL = "key_long_stop_interval"
    private val KEY_INT_SCAN_COUNT = "key_int_scan_count"
    private val KEY_INT_ARRAY_MAJOR = "key_int_array_major"
    private val KEY_INT_ARRAY_MINOR = "key_int_array_minor"
    private val KEY_DOUBLE_ARRAY_RSSI = "key_double_array_rssi"
    private val KEY_STR_ARRAY_PROXIMITY = "key_str_array_proximity"

    /**
     * handler to handle stopScan action for scanning
     */
    private val workerHandler: Handler by lazy(HandlerFactory)

    /**
     * the delayed stop posted on [workerHandler] for the running scan; onStopped runs it at once
     */
    @Volatile
    private var stopScan: Runnable? = null

    /**
     * identifier for identification an entity. read from input data
     */
    private var identifier: Int = 0

    /**
     * used for blocking worker thread until process finish (return a result)
     */
    private val lock = Object()

    /**
     * set under [lock] by [releaseLock], so a release that comes before [awaitLock] waits is not lost
     */
    private var released = false

    /**
     * log prefix, including [identifier] and this worker's hashCode
     */
    private var logPrefix = ""

    /**
     * the map saved all scan result in this time
     */
    private val scanResultMap = HashMap<String, BluetoothScanResultBean>()

    /**
     * Written by notifyScanData and returned with the Result.
     */
    private var outputData: Data = Data.EMPTY

    override fun doWork(): Result {

        identifier = inputData.getInt(KEY_INT_IDENTIFIER, 0)
        val uuid = inputData.getString(KEY_STR_UUID)
        // Scan length in milliseconds. It defaults to 10000 (10 s) when the input omits it.
        val lockInterval = inputData.getLong(KEY_LONG_STOP_INTERVAL, 10000)

        // For example, identifier 3 gives "3-" followed by this worker's hashCode. This keeps log
        // lines of parallel workers apart.
        logPrefix = identifier.toString() + "-" + hashCode()
        Logger.logDebug(TAG, "$logPrefix [doWork] id: $id, lockInterval: $lockInterval")

        // 1. check for data and environment
        val name = inputData.getString(KEY_STR_UUID)
        val finalName = checkDataAndEnvironment(name)
        if (finalName == null) {
            // Failure output still carries the identifier and the literal "unknown uuid", so
            // observers can match it to a request.
            notifyScanData("unknown uuid", scanResultMap)
            return Result.failure(outputData)
        }

        // 2. check for Bluetooth
        val bluetoothAdapter = checkBluetooth()
        if (bluetoothAdapter == null) {
            notifyScanData(finalName, scanResultMap)
            return Result.failure(outputData)
        }

        // 3. check for UUID
        checkUuid(uuid ?: "")

        val result: Result
        // From API 21 BluetoothLeScanner with a system filter is used. API 18–20 use the
        // deprecated startLeScan. Older versions only report an empty result.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0+
            result = doScanAfterLollipop(bluetoothAdapter, finalName, lockInterval)
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Android 4.3 BLE
            result = doScanAfterJellyBeanMr2(bluetoothAdapter, finalName, lockInterval)
        } else {
            Logger.logDebug(TAG, "$logPrefix [doWork] Android version ${Build.VERSION.SDK_INT} is not supported")
            notifyScanData(finalName, scanResultMap)
            result = Result.failure(outputData)
        }

        return result
    }

    override fun onStopped() {
        super.onStopped()
        Logger.logDebug(TAG, "$logPrefix [onStopped]")
        // A scan that runs is stopped and reported now, as its delayed stop would do, which also
        // quits the handler before the lock is released.
        stopScan?.run() ?: quitHandler()
        releaseLock()
    }

    /**
     * quit [workerHandler]
     */
    private fun quitHandler() {
        Logger.logDebug(TAG, "$logPrefix [quitHandler]")
        // Drops any pending delayed stop so it cannot run after the looper quits.
        workerHandler.removeCallbacksAndMessages(null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely lets messages that are already due finish running. Before API 18 only
            // quit() exists.
            workerHandler.looper.quitSafely()
        } else {
            @Suppress("DEPRECATION")
            workerHandler.looper.quit()
        }
    }

    /**
     * check for data and environment
     *
     * uuid should:
     * - not null
     * - not blank
     *
     * @param uuid an uuid tell which uuid service we are scanning for
     *
     * @return the uuid if it is usable, otherwise null
     */
    private fun checkDataAndEnvironment(uuid: String?): String? {

        // check whether the work has been stopped or not
        if (isStopped) {
            Logger.logWarn(TAG, "$logPrefix [checkDataAndEnvironment] isStopped")
            return null
        }

        // check for data
        if (uuid.isNullOrBlank()) {
            Logger.logWarn(TAG, "$logPrefix [checkDataAndEnvironment] illegal uuid: $uuid")
            return null
        }

        // The uuid is returned unchanged, with no trimming or case change.
        return uuid
    }

    /**
     * check Bluetooth before process scanning
     *
     * @return BluetoothAdapter if we have a valid Bluetooth, otherwise null
     */
    private fun checkBluetooth(): BluetoothAdapter? {
        var bluetoothAdapter: BluetoothAdapter? = null

        // Initializes Bluetooth adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Null means the device has no Bluetooth adapter at all.
        if (bluetoothAdapter == null) {
            Logger.logWarn(TAG, "$logPrefix [checkBluetooth] Bluetooth is not supported")
            return null
        }
        // Ensures Bluetooth is enabled on the device.
        if (!bluetoothAdapter.isEnabled) {
            Logger.logWarn(TAG, "$logPrefix [checkBluetooth] Bluetooth is disable")
            return null
        }
        return bluetoothAdapter
    }

    /**
     * let worker Thread enter waiting state
     */
    private fun awaitLock() {
        try {
            synchronized(lock) {
                // Waits with no timeout. The scan length is set only by the delayed stop posted on
                // workerHandler, not by this wait.
                while (!released) lock.wait()
            }
        } catch (e: Exception) {
            // Sets the interrupt flag again so callers can still see it. The caller then carries
            // on and returns its result as normal.
            Thread.currentThread().interrupt()
        }

    }

    /**
     * let worker Thread enter notify state
     */
    private fun releaseLock() {
        synchronized(lock) {
            released = true
            lock.notify()
        }
    }

    /**
     * use BluetoothLeScanner to scan Bluetooth devices
     * but this method is available after Android 5.0
     *
     * Stops scanning after [lockInterval] milliseconds.
     *
     * @param bluetoothAdapter a BluetoothAdapter will use to scan
     * @param uuid an uuid tell which uuid service we are scanning for
     * @param lockInterval a time-value about how long to enter waiting state (ms)
     *
     * @return whether Worker result is Result.success() or not
     */
    private fun doScanAfterLollipop(bluetoothAdapter: BluetoothAdapter, uuid: String, lockInterval: Long): Result {

        // 1. 取得 ScanCallback
        //
        // ScanCallback: Callback used to deliver LE scan results.
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                val scanRecord = result.scanRecord

                if (scanRecord != null) {
                    val scanBytes = scanRecord.bytes

                    // 從 beacon 傳來的 marshaled 資料中，依照自己的規格解出在 beacon 裡的資料
                    val scanData = BeaconParser.parse(scanBytes)

                    // The system filter has already matched the UUID, so the caller's dashed form
                    // is stored directly.
                    scanData.uuid = uuid

                    // API Level 26 後才有
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        scanData.txPower = result.txPower
                    }

                    scanData.rssi = result.rssi.toDouble()
                    scanData.deviceName = result.device.address
                    putScanResult(scanData)
                }
            }

            override fun onBatchScanResults(results: List<ScanResult>) {
                super.onBatchScanResults(results)
                Logger.logDebug(TAG, "$logPrefix [onBatchScanResults] results size ${results.size}")
                // A batch delivery or a scan failure also publishes the results so far and wakes
                // the worker. The delayed stopScan can still run later.
                notifyScanData(uuid, scanResultMap)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                Logger.logWarn(TAG, "$logPrefix [onScanFailed] errorCode $errorCode")
                notifyScanData(uuid, scanResultMap)
            }
        }

        // 2. 取得一些工具
        val bluetoothLeScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner
        // bluetoothLeScanner is null while Bluetooth is off, even if isEnabled was true a moment
        // earlier.
        if (bluetoothLeScanner == null) {
            Logger.logWarn(TAG, "$logPrefix [doScanAfterLollipop] no scanner")
            notifyScanData(uuid, scanResultMap)
            return Result.failure(outputData)
        }

        // 3. 寫打開 scan 的 code
        val beaconUuid = BeaconParser.uuidToBytes(uuid)

        val builder = ScanFilter.Builder()

        // manufacturer id 0x004C
        builder.setManufacturerData(0x004C, beaconUuid, BeaconConstants.mask)
        val filter = builder.build()
        val filters = arrayListOf(filter)

        val settings = ScanSettings.Builder().build()
        try {
            bluetoothLeScanner.startScan(filters, settings, scanCallback)
        } catch (e: Exception) {
            Logger.logInfo(TAG, e, "[doScanAfterLollipop] BLE startScan exception")
            notifyScanData(uuid, scanResultMap)
            return Result.failure(outputData)
        }

        // 4. 把 stopScan 寫到 handler 上
        workerHandler.postDelayed(Runnable {
            try {
                bluetoothLeScanner.stopScan(scanCallback)
            } catch (e: Exception) {
                Logger.logDebug(TAG, e, "[doScanAfterLollipop] BLE stopScan exception")
            }
            notifyScanData(uuid, scanResultMap)
            // The stop is the handler's last task, so its thread ends here.
            quitHandler()
        }.also { stopScan = it }, lockInterval)

        // 5. 開始 lock
        Logger.logDebug(TAG, "$logPrefix [doScanAfterLollipop] lock $lockInterval sec +")
        // Blocks this worker thread until notifyScanData or onStopped calls releaseLock. Either
        // way the method returns SUCCESS, so SUCCESS only means the scan was started.
        awaitLock()
        Logger.logDebug(TAG, "$logPrefix [doScanAfterLollipop] lock -")
        return Result.success(outputData)
    }

    /**
     * BLE callback after Android 4.3
     *
     * Stops scanning after [lockInterval] milliseconds.
     *
     * @param bluetoothAdapter a BluetoothAdapter will use to scan
     * @param uuid an uuid tell which uuid service we are scanning for
     * @param lockInterval a time-value about how long to enter waiting state (ms)
     *
     * @return whether Worker result is Result.success() or not
     */
    @Suppress("DEPRECATION")
    private fun doScanAfterJellyBeanMr2(bluetoothAdapter: BluetoothAdapter, uuid: String, lockInterval: Long): Result {

        // BeaconParser reports the UUID without dashes. The target is stripped the same way before
        // the comparison, so "ab-cd" is compared as "abcd".
        val uuidToCompare = uuid.replace("-", "")

        // 1. 取得 ScanCallback
        //
        // LeScanCallback: Callback interface used to deliver LE scan results.
        val scanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
            val scanData = BeaconParser.parse(scanRecord)

            // This path has no system-side filter, so every LE advertisement reaches here. Only
            // those whose parsed UUID matches are kept.
            if (scanData.uuid == uuidToCompare) {
                // match uuid, can be saved

                // 因為是直接解 byte array，所以不認識 dash，所以target uuid 需要轉
                scanData.uuid = uuid
                scanData.rssi = rssi.toDouble()
                scanData.deviceName = device.address
                putScanResult(scanData)
            }
        }
        var scanningStarted: Boolean
        try {
            scanningStarted = bluetoothAdapter.startLeScan(scanCallback)
        } catch (e: Exception) {
            Logger.logInfo(TAG, e, "[doScanAfterJellyBeanMr2] BLE startLeScan exception")
            // A thrown exception is treated the same as startLeScan returning false.
            scanningStarted = false
        }

        val result: Result
        if (scanningStarted) {
            // 設定 scan 的 timeout interval
            // 在 lockInterval 毫秒後停止 scan
            workerHandler.postDelayed(Runnable {
                try {
                    bluetoothAdapter.stopLeScan(scanCallback)
                } catch (e: Exception) {
                    Logger.logDebug(TAG, e, "[doScanAfterJellyBeanMr2] BLE stopLeScan exception")
                }
                notifyScanData(uuid, scanResultMap)
                quitHandler()
            }.also { stopScan = it }, lockInterval)

            // 開始 lock
            Logger.logError(TAG, "$logPrefix [doScanAfterJellyBeanMr2] lock $lockInterval sec +")
            awaitLock()
            Logger.logError(TAG, "$logPrefix [doScanAfterJellyBeanMr2] lock -")
            result = Result.success(outputData)
        } else {
            Logger.logWarn(TAG, "$logPrefix [doScanAfterJellyBeanMr2] failed to startLeScan()")
            notifyScanData(uuid, scanResultMap)
            result = Result.failure(outputData)
        }
        return result
    }

    /**
     * put [bluetoothScanResultBean] to [scanResultMap]
     * use [BluetoothScanResultBean]'s deviceName as hash map key,
     * keeping the result with the higher rssi
     */
    private fun putScanResult(bluetoothScanResultBean: BluetoothScanResultBean) {
        // The key is the device's Bluetooth address, so each device gives at most one entry
        // however often it is heard.
        val key = bluetoothScanResultBean.deviceName
        var dataToPut = bluetoothScanResultBean
        val prevData = scanResultMap[key]
        if (prevData != null) {
            // Keeps the stronger signal per device. For example, a stored -60 beats a new -70. On
            // equal rssi the newer bean replaces the stored one, because the test is strict.
            if (prevData.rssi > bluetoothScanResultBean.rssi) {
                dataToPut = prevData
            }
        }

        scanResultMap.put(key, dataToPut)
    }

    /**
     * set scan data to worker's data and release the lock to stop blocking worker thread
     *
     * @param uuid an uuid tell which uuid service we are scanning for
     * @param map a map that contains scanned devices keyed by device address
     */
    private fun notifyScanData(uuid: String, map: HashMap<String, BluetoothScanResultBean>) {
        val size = map.size
        Logger.logDebug(TAG, "$logPrefix [notifyScanData] id: $id, count: $size")
        val builder = Data.Builder()
        builder.putInt(KEY_INT_IDENTIFIER, identifier)
        builder.putString(KEY_STR_UUID, uuid)
        builder.putInt(KEY_INT_SCAN_COUNT, size)

        // With no results only identifier, uuid and a count of 0 are written. The array keys are
        // then absent, not empty.
        if (size > 0) {
            val majorArray = IntArray(size)
            val minorArray = IntArray(size)
            val rssiArray = DoubleArray(size)
            val proximityArray = arrayOfNulls<String>(size)

            // All four arrays are filled in one pass over map.values, so index i refers to the
            // same device in each. The order between devices follows HashMap iteration and is not
            // sorted.
            map.values.forEachIndexed { index, bluetoothScanResultBean ->
                majorArray[index] = bluetoothScanResultBean.major
                minorArray[index] = bluetoothScanResultBean.minor
                rssiArray[index] = bluetoothScanResultBean.rssi
                proximityArray[index] = bluetoothScanResultBean.proximity

                Logger.logDebug(TAG, "$logPrefix [notifyScanData] index: $index -> ${bluetoothScanResultBean}, ${proximityArray[index]}")
            }

            builder.putIntArray(KEY_INT_ARRAY_MAJOR, majorArray)
            builder.putIntArray(KEY_INT_ARRAY_MINOR, minorArray)
            builder.putDoubleArray(KEY_DOUBLE_ARRAY_RSSI, rssiArray)
            builder.putStringArray(KEY_STR_ARRAY_PROXIMITY, proximityArray)

        }
        outputData = builder.build()
        // Output data is set before the lock is released, so doWork has returned nothing yet when
        // it is written. Every call writes a fresh Data and replaces any earlier output.
        releaseLock()
    }

    private fun checkUuid(uuid: String) {
    }

    private object HandlerFactory : Function0<Handler> {
        override fun invoke(): Handler {
            return createHandler()
        }

        private fun createHandler(): Handler {

            val handlerTread = HandlerThread("BeaconScanHandler")
            // Maximum priority helps the delayed stop run close to lockInterval.
            handlerTread.priority = Thread.MAX_PRIORITY
            handlerTread.start()

            return Handler(handlerTread.looper)
        }
    }
}
