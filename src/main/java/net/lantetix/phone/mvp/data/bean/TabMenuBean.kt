/*
 * Carries a tab version number and a list of TabBean sub-menus as a Parcelable. writeToParcel
 * writes the version, then the list; the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class TabMenuBean(
        var tabVer: Int,
        var subMenu: MutableList<TabBean>
) : Parcelable {

    /**
     * Throws if the parcel yields a null list.
     */
    constructor(parcel: Parcel): this (
            tabVer = parcel.readInt(),
            subMenu = parcel.createTypedArrayList(TabBean.CREATOR)!!
    )
    companion object CREATOR : Parcelable.Creator<TabMenuBean> {
        override fun createFromParcel(parcel: Parcel): TabMenuBean = parseFromParcel(parcel)

        override fun newArray(size: Int): Array<TabMenuBean?> = createArray(size)

        fun parseFromParcel(parcel: Parcel) = TabMenuBean(parcel)

        fun createArray(size: Int): Array<TabMenuBean?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        parcel.writeInt(tabVer)

        parcel.writeTypedList(subMenu)
    }
}
