/*
 * A main-menu channel tab that sorts by sortValue, is matched by id in list diffs and travels
 * between components as a Parcelable. Its fifteen properties are written and read in one fixed
 * order, so a new field must be added at the same place in both writeToParcel and the Parcel
 * constructor.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 頻道 tab of the main menu. ad2Time is in seconds; isHot and isNew come from the response status.
 */
data class TabBean(
    var id: Long,
    var title: String,
    var isFocus: Boolean,
    var isVideo: Boolean,
    var url: String,
    var ad1Code: String,
    var ad2Code: String,
    var ad3Code: String,
    var ad2Time: Long,
    var status: String,
    var sortValue: Int,
    var tabSettingsType: Int,
    var isOnTop: Boolean,
    var isHot: Boolean,
    var isNew: Boolean
) : Parcelable, Comparable<TabBean>, ListDiffModel.Identifiable {

    /**
     * Id alone identifies a tab for list diffs, while the data-class equals compares all fields.
     */
    override val identifier: Long get() = id

    /** Tabs order by their sort value, ascending (ChannelOrderManager sorts with it). */
    override fun compareTo(other: TabBean): Int = sortValue.compareTo(other.sortValue)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabBean> = object : Parcelable.Creator<TabBean> {
            override fun createFromParcel(source: Parcel): TabBean = TabBean(source)
            override fun newArray(size: Int): Array<TabBean?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte()
    )

    /**
     * Booleans go out as one byte each, 1 or 0. For example, isOnTop true, isHot false and isNew
     * true give bytes 1, 0, 1 as the last three values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeByte(if (isFocus) 1 else 0)
        writeByte(if (isVideo) 1 else 0)
        writeString(url)
        writeString(ad1Code)
        writeString(ad2Code)
        writeString(ad3Code)
        writeLong(ad2Time)
        writeString(status)
        writeInt(sortValue)
        writeInt(tabSettingsType)
        writeByte(if (isOnTop) 1 else 0)
        writeByte(if (isHot) 1 else 0)
        writeByte(if (isNew) 1 else 0)
    }

    override fun describeContents() = 0
}
