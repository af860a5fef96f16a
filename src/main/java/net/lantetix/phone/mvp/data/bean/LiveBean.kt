/*
 * Holds one live broadcast's details and moves them across Android Parcel boundaries, with
 * compareTo picking one of two orderings through isSortByStartTime. writeToParcel and the Parcel
 * constructor must keep the fields in the same order with matching read and write calls, or every
 * later field is read from the wrong bytes.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class LiveBean(
        var title: String,
        var description: String,
        var id: Long,
        var vid: String,
        var url: String,
        var share: String,
        var image: String,
        var readyTime: Long,
        var startTime: Long,
        var endTime: Long,
        var type: Int,
        var roomId: String,
        var roomType: String,
        var isAdult: Boolean,
        private var typeName: String,
        var tags: java.util.ArrayList<String>
) : Parcelable, Comparable<LiveBean> {

    /**
     * Sorts by ascending startTime, e.g. 100 vs 250 gives a negative result, so the earlier start comes first.
     * Otherwise it sorts by descending endTime.
     */
    override fun compareTo(other: LiveBean): Int {

        // Only the receiver's flag is read; other.isSortByStartTime plays no part in the
        // comparison.
        if (isSortByStartTime)
            return startTime.compareTo(other.startTime)
        else
            return other.endTime.compareTo(endTime)

    }

    /**
     * Defaults to true until a caller sets it. It is declared outside the primary constructor, so
     * the data-class equals, hashCode and copy ignore it, and a copy starts again at true.
     */
    var isSortByStartTime: Boolean = true

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readValue(Long::class.java.classLoader) as Long,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.createStringArrayList()!!) {
        // Read after the primary constructor finishes, matching the flag's place as the last write
        // in writeToParcel.
        isSortByStartTime = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeValue(id)
        parcel.writeString(vid)
        parcel.writeString(url)
        parcel.writeString(share)
        parcel.writeString(image)
        parcel.writeLong(readyTime)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeValue(type)
        parcel.writeString(roomId)
        parcel.writeString(roomType)
        parcel.writeByte(if (isAdult) 1 else 0)
        parcel.writeString(typeName)
        parcel.writeStringList(tags)
        parcel.writeByte(if (isSortByStartTime) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveBean> {
        override fun createFromParcel(parcel: Parcel): LiveBean {
            return LiveBean(parcel)
        }

        override fun newArray(size: Int): Array<LiveBean?> {
            return arrayOfNulls(size)
        }
    }
}
