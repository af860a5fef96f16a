/*
 * Describes a push channel with an id, a title and an enabled flag, sorted by id and passed
 * through Android parcels. isEnabled sits outside the primary constructor, so the data-class
 * equals, hashCode, toString and copy ignore it, while parcelling keeps it.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.model.ListDiffModel.Identifiable

data class PushChannelBean(

        var id: Long,
        var title: String)
    : Parcelable, Comparable<PushChannelBean>, Identifiable {

    var isEnabled: Boolean = false

    override val identifier: Long=id
    /**
     * 實作 [Parcelable] 建構子
     *
     * @param parcel 資料
     */
    constructor(parcel: Parcel) : this(
            id = parcel.readLong(),
            title = parcel.readString()!!) {
        // Read after id and title to mirror writeToParcel's order; any nonzero byte means enabled.
        isEnabled = parcel.readByte() != 0.toByte()
    }

    override fun compareTo(other: PushChannelBean): Int {
        // Orders channels by ascending id; for example, id 3 against id 5 gives -2.
        return (id - other.id).toInt()
    }

    /**
     * 實作 [Parcelable]
     *
     * @param dest  寫入目標
     * @param flags 寫入旗標
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeByte((if (isEnabled) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushChannelBean> {
        override fun createFromParcel(parcel: Parcel): PushChannelBean {
            return PushChannelBean(parcel)
        }

        override fun newArray(size: Int): Array<PushChannelBean?> {
            return arrayOfNulls(size)
        }
    }
}
