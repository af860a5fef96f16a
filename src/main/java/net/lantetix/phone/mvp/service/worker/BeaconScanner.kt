/*
 * Contract for beacon scanning: callers set a listener and uuid, start and stop scans, then
 * release, and results, stops and errors return through ScanListener.
 */
package net.lantetix.phone.mvp.service.worker

import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean

interface BeaconScanner {

    fun setListener(listener: ScanListener?)

    fun setUuid(uuid: String)

    fun startScan()

    fun stopScan()

    @Throws(IllegalStateException::class)
    fun release()

    interface ScanListener {

        fun onScanResults(results: List<BluetoothScanResultBean>)

        fun onScanStopped()

        fun onScanError()
    }
}
