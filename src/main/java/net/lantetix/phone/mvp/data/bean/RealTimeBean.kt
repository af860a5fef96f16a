/*
 * Describes one real-time item with a type, a title, two colour strings, an id, a url, an Int pics
 * and an adult flag. It moves through Android parcels and uses its id as the list-diff identifier.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.model.ListDiffModel.Identifiable

data class RealTimeBean(
        var type: String,
        var title: String,
        var backgroundColor: String,
        var fontColor: String,
        var id: Long,
        var url: String,
        var pics: Int,
        var isAdult: Boolean): Parcelable, Identifiable {

    override val identifier: Long = id

    /**
     * Reads the fields in exactly writeToParcel's sequence: four strings, a long, a string, an
     * int, then a byte. Each string assertion throws if a null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(backgroundColor)
        parcel.writeString(fontColor)
        parcel.writeLong(id)
        parcel.writeString(url)
        parcel.writeInt(pics)
        // The flag is written as one byte, 1 or 0, and the parcel constructor treats any nonzero
        // byte as true.
        parcel.writeByte(if (isAdult) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RealTimeBean> {
        override fun createFromParcel(parcel: Parcel): RealTimeBean {
            return RealTimeBean(parcel)
        }

        override fun newArray(size: Int): Array<RealTimeBean?> {
            return arrayOfNulls(size)
        }
    }
}
