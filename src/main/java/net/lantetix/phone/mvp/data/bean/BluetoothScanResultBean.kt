/*
 * Describes one Bluetooth scan hit, fixed by major and minor numbers, with its remaining fields
 * set after construction.
 */
package net.lantetix.phone.mvp.data.bean

class BluetoothScanResultBean(val major: Int, val minor: Int) {
    var uuid: String = ""
    var deviceName: String = ""
    /**
     * Starts as "far" until the scan result sets another proximity.
     */
    var proximity: String = "far"
    var txPower: Int = 0
    var rssi: Double = 0.0

    override fun toString(): String {
        return "BluetoothScanResultBean(uuid='$uuid', major='$major', minor='$minor', rssi=$rssi, proximity=$proximity)"
    }
}
