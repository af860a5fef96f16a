/*
 * Holds a total count, a list of bookmark subcategory entries and the response info, and carries
 * all three across an Android Parcel. The write method and the Parcel constructor mirror each
 * other field by field, and CREATOR routes incoming parcels to that constructor.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/** 書籤次分類列表 */
data class MemberXBookmarkSubcategoryListBean(
        var count: Int,
        var data: List<MemberXBookmarkSubcategoryBean>,
        var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes (count, list, respInfo), so changing one means
     * changing the other. The !! makes a null list or respInfo throw here instead of producing a
     * half-built bean.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(MemberXBookmarkSubcategoryBean.CREATOR)!!,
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
        val CREATOR: Parcelable.Creator<MemberXBookmarkSubcategoryListBean> = object : Parcelable.Creator<MemberXBookmarkSubcategoryListBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkSubcategoryListBean = MemberXBookmarkSubcategoryListBean(source)
            override fun newArray(size: Int): Array<MemberXBookmarkSubcategoryListBean?> = arrayOfNulls(size)
        }
    }
}
