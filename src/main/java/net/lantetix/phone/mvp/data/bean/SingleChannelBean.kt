/*
 * Holds one channel as an immutable data class: its id, title, url, three ad codes and an ad2Time
 * value, made Parcelable so it can be sent between Android components. writeToParcel and the
 * Parcel constructor use one fixed field order, and the CREATOR field links the two.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class SingleChannelBean(
        val id: Long,
        val title: String,
        val url: String,
        val ad1Code: String,
        val ad2Code: String,
        val ad2Time: Long,
        val ad3Code: String
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: long, four strings, long, string. Any null string
     * makes !! throw.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readString()!!
    )

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(url)
        writeString(ad1Code)
        writeString(ad2Code)
        writeLong(ad2Time)
        writeString(ad3Code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleChannelBean> = object : Parcelable.Creator<SingleChannelBean> {
            override fun createFromParcel(source: Parcel): SingleChannelBean = SingleChannelBean(source)
            override fun newArray(size: Int): Array<SingleChannelBean?> = arrayOfNulls(size)
        }
    }

}
