/*
 * Holds one bookmarked subcategory entry, including an extra long, firstVideoCreateTime, and
 * passes it between components as a Parcelable. CREATOR hands each parcel to the secondary
 * constructor. That constructor reads one string and five longs in exactly the order writeToParcel
 * writes them. campaign is a non-null String, so the !! on readString holds for parcels produced
 * by this class.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Bean 類別 - 註記資料
 */

data class MemberXBookmarkSubcategoryBean(
    override var favoriteId: Long,
    var campaign: String,
    override var mainId: Long,
    override var subId: Long,
    var bookmarkTime: Long,
    var firstVideoCreateTime: Long
) : Parcelable,
    BookmarkIdentity {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXBookmarkSubcategoryBean> = object : Parcelable.Creator<MemberXBookmarkSubcategoryBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkSubcategoryBean = MemberXBookmarkSubcategoryBean(source)
            override fun newArray(size: Int): Array<MemberXBookmarkSubcategoryBean?> = arrayOfNulls(size)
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
        source.readLong()
    )

    /**
     * Keep this order in step with the Parcel constructor: favoriteId, campaign, mainId, subId,
     * bookmarkTime, firstVideoCreateTime.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(favoriteId)
        writeString(campaign)
        writeLong(mainId)
        writeLong(subId)
        writeLong(bookmarkTime)
        writeLong(firstVideoCreateTime)
    }

    override fun describeContents() = 0
}
