/*
 * Describes one drawer entry that can be parcelled and compared by ListDiffModel: a title, an
 * image given as a resource id or a URL, and a view type. Its four fields are written and read
 * back in the same order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.model.ListDiffModel

data class DrawerItemBean(
    var title: String,
    var imageResId: Int,
    var imageUrl: String,
    var itemViewType: Int
) : Parcelable, ListDiffModel.Identifiable {

    /**
     * Constant zero, so every drawer item reports the same identifier.
     */
    override val identifier: Long
        get() = 0

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(imageResId)
        parcel.writeString(imageUrl)
        parcel.writeInt(itemViewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<DrawerItemBean> {
        override fun createFromParcel(parcel: Parcel): DrawerItemBean {
            return DrawerItemBean(parcel)
        }

        override fun newArray(size: Int): Array<DrawerItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
