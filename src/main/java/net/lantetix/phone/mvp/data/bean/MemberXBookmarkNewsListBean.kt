/*
 * Bundles a count, a list of bookmarked news entries and a response info object into one
 * Parcelable. writeToParcel and the Parcel constructor both use the same order: count, then list,
 * then response.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Bean 類別 - 註記新聞資料列表
 */
data class MemberXBookmarkNewsListBean(
    var count: Int,
    var data: List<MemberXBookmarkNewsBean>,
    var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXBookmarkNewsListBean> = object : Parcelable.Creator<MemberXBookmarkNewsListBean> {
            override fun createFromParcel(source: Parcel): MemberXBookmarkNewsListBean = MemberXBookmarkNewsListBean(source)
            override fun newArray(size: Int): Array<MemberXBookmarkNewsListBean?> = arrayOfNulls(size)
        }
    }

    /**
     * constructor
     *
     * @param source 來源
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.createTypedArrayList(MemberXBookmarkNewsBean.CREATOR)!!,
        source.readParcelable<MemberXResponseBean>(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(count)
        // A typed list is written without per-item class names, so reading it back must pass the
        // item CREATOR to createTypedArrayList.
        writeTypedList(data)
        // respInfo is non-null, so the !! on readParcelable in the constructor holds for parcels
        // written here.
        writeParcelable(respInfo, 0)
    }

    override fun describeContents() = 0
}
