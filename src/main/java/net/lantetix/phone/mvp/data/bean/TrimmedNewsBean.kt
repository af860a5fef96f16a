/*
 * Holds a reduced news item (id, type, title and adult flag) plus an optional ad, and moves it
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same field order, with
 * adBean written last and read last.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class TrimmedNewsBean (
        var id: Long,
        var type: Short,
        var title: String,
        var isAdult: Boolean
) : Parcelable {

    /**
     * Declared outside the primary constructor, so the data-class equals, hashCode, copy and
     * toString ignore it.
     */
    var adBean: AdBean? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(id)
        // Widened to Int for the parcel and narrowed back with toShort on read.
        writeInt(type.toInt())
        writeString(title)
        writeByte(if (isAdult) 1 else 0)
        writeParcelable(adBean, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TrimmedNewsBean> {
        override fun createFromParcel(parcel: Parcel): TrimmedNewsBean = parseFromParcel(parcel)

        override fun newArray(size: Int): Array<TrimmedNewsBean?> = createArray(size)

        fun parseFromParcel(parcel: Parcel) = TrimmedNewsBean(parcel)

        fun createArray(size: Int): Array<TrimmedNewsBean?> = arrayOfNulls(size)
    }

    constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        type = parcel.readInt().toShort(),
        title = parcel.readString()!!,
        isAdult = parcel.readByte() != 0.toByte()) {
        adBean = parcel.readParcelable(AdBean::class.java.classLoader)
    }
}
