/*
 * Holds a single video bookmark, shared through BookmarkItemBean, and flattens its ten constructor
 * fields into a Parcel and back in one fixed order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/** 影音書籤主體 */
data class MemberXBookmarkVideoBean(
        override var favoriteId: Long,
        var campaign: String,
        override var mainId: Long,
        override var subId: Long,
        var bookmarkTime: Long,
        override var title: String,
        override var img: String,
        override var isAdult: Boolean,
        override var date: Long,
        var playTime: Long
) : Parcelable, BookmarkItemBean {

    /**
     * Set once from mainId when the object is built, so assigning mainId later leaves identifier
     * unchanged. A copy with mainId = 7 runs the constructor again and gets identifier 7. Being
     * declared in the body, identifier plays no part in equals or hashCode.
     */
    override val identifier: Long = mainId

    /**
     * Field order must match writeToParcel exactly. Reading a long where a string was written
     * would shift every later field.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString()!!,
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readString()!!,
            source.readString()!!,
            1 == source.readInt(),
            source.readLong(),
            source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(favoriteId)
        dest.writeString(campaign)
        dest.writeLong(mainId)
        dest.writeLong(subId)
        dest.writeLong(bookmarkTime)
        dest.writeString(title)
        dest.writeString(img)
        // The Boolean travels as an int. The reader treats only 1 as true, so any other value
        // comes back false.
        dest.writeInt((if (isAdult) 1 else 0))
        dest.writeLong(date)
        dest.writeLong(playTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXBookmarkVideoBean> = object : Parcelable.Creator<MemberXBookmarkVideoBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkVideoBean = MemberXBookmarkVideoBean(source)
            override fun newArray(size: Int): Array<MemberXBookmarkVideoBean?> = arrayOfNulls(size)
        }
    }
}
