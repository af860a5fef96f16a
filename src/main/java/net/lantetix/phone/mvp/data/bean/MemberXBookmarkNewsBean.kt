/*
 * Holds one bookmarked news entry and passes it between Android components as a Parcelable.
 * writeToParcel writes the nine fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together. identifier
 * is copied from mainId once at construction, so a later assignment to mainId leaves identifier
 * unchanged.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Bean 類別 - 註記新聞資料
 */

data class MemberXBookmarkNewsBean(
    override var favoriteId: Long,
    var campaign: String,
    override var mainId: Long,
    override var subId: Long,
    var bookmarkTime: Long,
    override var title: String,
    override var img: String,
    override var isAdult: Boolean,
    override var date: Long /* 新聞發稿時間*/
) : Parcelable,
    BookmarkItemBean {

    // Fixed to the main id given at construction
    override val identifier: Long = mainId

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXBookmarkNewsBean> = object : Parcelable.Creator<MemberXBookmarkNewsBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkNewsBean = MemberXBookmarkNewsBean(source)
            override fun newArray(size: Int): Array<MemberXBookmarkNewsBean?> = arrayOfNulls(size)
        }
    }

    /**
     * constructor
     *
     * @param source 來源
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readInt() == 1,
        source.readLong()
    )

    /**
     * The field order here must mirror the Parcel constructor, because a mismatch shifts every
     * later read onto the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(favoriteId)
        writeString(campaign)
        writeLong(mainId)
        writeLong(subId)
        writeLong(bookmarkTime)
        writeString(title)
        writeString(img)
        // The Boolean is written as 1 or 0, and reading treats only 1 as true.
        writeInt((if (isAdult) 1 else 0))
        writeLong(date) // 新聞發稿時間
    }

    override fun describeContents() = 0
}
