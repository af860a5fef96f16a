/*
 * Holds a total count, a list of video bookmarks and the response info, and passes them through a
 * Parcel. The write method and the Parcel constructor handle the fields in the same order, and
 * CREATOR is the entry point Android uses to rebuild an instance.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/** 影音書籤列表 */
data class MemberXBookmarkVideoListBean(
        var count: Int,
        var data: List<MemberXBookmarkVideoBean>,
        var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {

    /**
     * createTypedArrayList calls MemberXBookmarkVideoBean.CREATOR for each element, reversing
     * writeTypedList. The !! turns a missing list or respInfo into an immediate exception.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(MemberXBookmarkVideoBean.CREATOR)!!,
            source.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeTypedList(data)
        dest.writeParcelable(respInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXBookmarkVideoListBean> = object : Parcelable.Creator<MemberXBookmarkVideoListBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkVideoListBean = MemberXBookmarkVideoListBean(source)
            // Returns an array of nulls that the caller fills in.
            override fun newArray(size: Int): Array<MemberXBookmarkVideoListBean?> = arrayOfNulls(size)
        }
    }
}
