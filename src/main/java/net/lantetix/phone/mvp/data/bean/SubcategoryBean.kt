/*
 * A video subcategory that serves both as an adapter item, identified by id and typed by dataType,
 * and as a Parcelable passed between components. All eighteen properties are written to and read
 * from the parcel, including the client-side favoriteId, bookmarkTime and dataType, so follow
 * state survives the trip.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.modules.adapter.AdapterDataItem

/**
 * 影音子頻道 (subcategory). favoriteId and bookmarkTime come from the member bookmark, not from the
 * response; a favoriteId of 0 means the subcategory is not followed.
 */
data class SubcategoryBean(
    var id: Long,
    var url: String,
    var title: String,
    var label: String,
    var description: String,
    var updateTime: Long,
    var img: String,
    var imageResId: Int,
    var firstVideoUpdateTime: Long,
    var firstVideoImg: String,
    var isFirstVideoAdult: Boolean,
    var subtitle: String,
    var icon: String,
    var isFocus: Boolean,
    var isSubscribed: Boolean,
    var favoriteId: Long = 0L,
    var bookmarkTime: Long = 0L,
    var dataType: Int = 0
) : Parcelable, AdapterDataItem {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubcategoryBean> = object : Parcelable.Creator<SubcategoryBean> {
            override fun createFromParcel(source: Parcel): SubcategoryBean = SubcategoryBean(source)
            override fun newArray(size: Int): Array<SubcategoryBean?> = arrayOfNulls(size)
        }
    }

    override val identifier: Long
        get() = id

    /**
     * dataType defaults to 0, so items built without it report adapterDataType 0.
     */
    override val adapterDataType: Int
        get() = dataType

    /**
     * Followed while a bookmark favorite id is held.
     */
    val isFollowed: Boolean
        get() = favoriteId != 0L

    /**
     * Reads in writeToParcel's order.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readLong(),
        source.readString()!!,
        source.readByte() != 0.toByte(),
        source.readString()!!,
        source.readString()!!,
        source.readByte() != 0.toByte(),
        source.readByte() != 0.toByte(),
        source.readLong(),
        source.readLong(),
        source.readInt()
    )

    /**
     * The order here is the contract with the Parcel constructor. For example, isFirstVideoAdult,
     * isFocus and isSubscribed are single bytes at separate positions: 1 is written for true and 0
     * for false, and any non-zero byte reads back as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(url)
        writeString(title)
        writeString(label)
        writeString(description)
        writeLong(updateTime)
        writeString(img)
        writeInt(imageResId)
        writeLong(firstVideoUpdateTime)
        writeString(firstVideoImg)
        writeByte(if (isFirstVideoAdult) 1 else 0)
        writeString(subtitle)
        writeString(icon)
        writeByte(if (isFocus) 1 else 0)
        writeByte(if (isSubscribed) 1 else 0)
        // Written with the rest, so a parcelled copy keeps its follow state; a favoriteId of 0
        // reads back as not followed.
        writeLong(favoriteId)
        writeLong(bookmarkTime)
        writeInt(dataType)
    }

    override fun describeContents() = 0
}
