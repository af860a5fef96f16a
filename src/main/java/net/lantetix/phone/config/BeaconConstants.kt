package net.lantetix.phone.config

/**
 * iBeacon scan-filter constants. The mask lines up with the 23-byte manufacturer data that
 * BeaconParser.uuidToBytes builds: bytes 0..1 (beacon type and length) and 18..22 (major, minor,
 * tx power) are ignored, bytes 2..17 (the proximity UUID) must match.
 */
object BeaconConstants {

    val mask: ByteArray
        get() = ByteArray(23) { i -> if (i in 2..17) 0xFF.toByte() else 0x00 }

    fun manufacturerDataMask(): ByteArray = mask
}
