/*
 * Groups eight values, among them a mutable list of URLs, width, height, a count and a Long
 * interval, and compares, hashes and prints them by all eight.
 */
package net.lantetix.phone.mvp.data.bean

class HolaThumbInfoBean(

    private val version: String,

    val urls: ArrayList<String>,

    val groupSize: Int,

    val width: Int,

    val height: Int,

    val count: Int,

    val intervalSec: Long,

    val hostNames: String
) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // version is private but still part of equality, so two beans whose public fields all
            // match can still be unequal; urls compares by content and order.
            other is HolaThumbInfoBean -> version == other.version &&
                    urls == other.urls &&
                    groupSize == other.groupSize &&
                    width == other.width &&
                    height == other.height &&
                    count == other.count &&
                    intervalSec == other.intervalSec &&
                    hostNames == other.hostNames
            else -> false
        }
    }

    /**
     * hashCode uses the same eight fields as equals, so equal beans always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + urls.hashCode()
        result = 31 * result + groupSize
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + count
        // Folds the Long into 32 bits, e.g. 4294967297 (2^32 + 1) gives 1 xor 1 in the low half,
        // so 0.
        result = 31 * result + (intervalSec xor intervalSec.ushr(32)).toInt()
        result = 31 * result + hostNames.hashCode()
        return result
    }

    /**
     * The output includes version even though it cannot be read from outside.
     */
    override fun toString(): String {
        return "HolaThumbInfoBean(version=$version, urls=$urls, groupSize=$groupSize, width=$width, height=$height, count=$count, intervalSec=$intervalSec, hostNames=$hostNames)"
    }

}
