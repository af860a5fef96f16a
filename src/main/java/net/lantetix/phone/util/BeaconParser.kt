/*
 * Reads fields from a raw Bluetooth scan record at fixed offsets into a BluetoothScanResultBean,
 * and keeps a field's default when the record is too short to hold it. It also packs UUID text
 * into a byte buffer, and estimates a distance and a near or far label from RSSI and transmit
 * power.
 */
package net.lantetix.phone.util

import java.nio.ByteBuffer
import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean

object BeaconParser {

    fun parse(scanRecord: ByteArray): BluetoothScanResultBean {
        val sb = StringBuilder(32)
        // Bytes 9 to 24 become a 32-character lowercase hex UUID without dashes; a record of 25
        // bytes or fewer leaves it empty.
        if (scanRecord.size > 25) {
            for (index in 9..24) {
                sb.append(scanRecord[index].toHex())
            }
        }
        val uuidString = sb.toString()
        val majorBytes = ByteArray(4)
        // Major is read big-endian into the low two bytes of an int, so it stays unsigned: bytes
        // 0x01, 0x02 give 258. Minor is read the same way from offsets 27 and 28.
        if (scanRecord.size > 27) {
            majorBytes[0] = 0
            majorBytes[1] = 0
            majorBytes[2] = scanRecord[25]
            majorBytes[3] = scanRecord[26]
        }
        val bb = ByteBuffer.wrap(majorBytes)
        val major = bb.int

        val minorBytes = ByteArray(4)
        if (scanRecord.size > 29) {
            minorBytes[0] = 0
            minorBytes[1] = 0
            minorBytes[2] = scanRecord[27]
            minorBytes[3] = scanRecord[28]
        }

        val bb2 = ByteBuffer.wrap(minorBytes)
        val minor = bb2.int

        var txPower = 0
        val scanRecordRef : ByteArray? = if (scanRecord.size > 30) scanRecord else null
        scanRecordRef?.let {
            // Transmit power is the signed byte at offset 29, so 0xC5 gives -59.
            txPower = it[29].toInt()
        }

        return BluetoothScanResultBean(major, minor).apply {
            uuid = uuidString
            this.txPower = txPower
        }
    }

    private fun bytesToInt(bytes: ByteArray): Int {
        var value = 0
        try {
            val bb = ByteBuffer.wrap(bytes)
            value = bb.int
        } catch (e: Exception) {
        }
        return value
    }

    private fun Byte.toHex(): String {
        return Integer.toString(unsignedByte(), 16).padStart(2, '0')
    }

    /**
     * Expects 32 hex digits once dashes are removed, since exactly 16 bytes are copied to offsets
     * 2 to 17; the other bytes of the 23-byte buffer stay zero.
     */
    fun uuidToBytes(uuidText: String): ByteArray {
        val str =  uuidText.replace("-", "")
        // manufacturer data buffer, the 16 UUID bytes start at offset 2
        val bb = ByteBuffer.allocate(23)
        System.arraycopy(hexToBytes(str), 0, bb.array(), 2, 16)
        return bb.array()
    }

    private fun hexToBytes(s: String): ByteArray {
        val len = s.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i + 1 < len) {
            data[i / 2] = ((Character.digit(s[i], 16) shl 4) + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    fun calculateDistance(txPower:Int, rssi: Double) : Double {
        if (rssi == 0.0 || txPower == 0) return -1.0
        // Example with txPower -59: rssi -50 gives ratio 0.85 and a distance of about 0.19, while
        // rssi -70 gives ratio 1.19 and about 3.46.
        val ratio = rssi*1.0 / txPower
        return if (ratio < 1.0) {
            Math.pow(ratio, 10.0)
        }
        else {
            0.89976 * Math.pow(ratio, 7.7095) + 0.111
        }
    }

    fun estimateProximity(txPower:Int, rssi:Double) : String {
        val distance = calculateDistance(txPower, rssi)
        return distance.toProximityLabel()
    }

    private fun Byte.unsignedByte(): Int {
        return this.toInt() and 0xff
    }

    private fun Double.toProximityLabel() : String {
        // The -1 returned for a zero input is also labelled near.
        return if (this <= 3.0) "near" else "far"
    }
}
