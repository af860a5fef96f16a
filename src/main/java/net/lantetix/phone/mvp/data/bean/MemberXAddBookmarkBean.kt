/*
 * Carries a bookmark's favorite id with the response info it came back with, and lets Android pass
 * it between components by writing both fields to a Parcel and reading them back in the same
 * order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Bean of parcel bookmark info.
 */
data class MemberXAddBookmarkBean(
    val favoriteId: Long,
    var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {

    /**
     * Reads fields in write order, long first, then the nested response bean; a null nested bean
     * throws on the assertion.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readParcelable<MemberXResponseBean>(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(favoriteId)
        writeParcelable(respInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXAddBookmarkBean> = object : Parcelable.Creator<MemberXAddBookmarkBean> {
            override fun createFromParcel(source: Parcel): MemberXAddBookmarkBean = MemberXAddBookmarkBean(source)
            override fun newArray(size: Int): Array<MemberXAddBookmarkBean?> = arrayOfNulls(size)
        }
    }
}
