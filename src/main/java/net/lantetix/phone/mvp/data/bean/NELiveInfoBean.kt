/*
 * Holds one live event's ids, title, start time and end time, writes them to a Parcel in field
 * order, and orders events by time.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class NELiveInfoBean(
        var eventId: Long,
        val liveId: Long,
        var title: String,
        var startTime: Long,
        var endTime: Long) : Parcelable, Comparable<NELiveInfoBean> {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a null title throws.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong(),
            source.readString()!!,
            source.readLong(),
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(eventId)
        dest.writeLong(liveId)
        dest.writeString(title)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    /**
     * Sorts ascending by startTime, then by endTime when the starts match: (10, 20) comes before
     * (10, 30), which comes before (15, 16). Ids and title are ignored, so a result of 0 here does
     * not mean the two beans are equal.
     */
    override fun compareTo(other: NELiveInfoBean): Int {
        if (this.startTime < other.startTime) {
            return -1
        } else if (this.startTime > other.startTime) {
            return 1
        } else {
            if (this.endTime < other.endTime) {
                return -1
            } else if (this.endTime > other.endTime) {
                return 1
            } else {
                return 0
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<NELiveInfoBean> {
        override fun createFromParcel(source: Parcel): NELiveInfoBean = NELiveInfoBean(source)
        override fun newArray(size: Int): Array<NELiveInfoBean?> = arrayOfNulls(size)
    }
}
