/*
 * Describes one menu entry, with its icon and page URLs and its shortcut styling, so it can pass
 * through an Android Parcel and be sorted by shortcutSort. The Parcel constructor and
 * writeToParcel list the same fields in the same order with matching types, and each Boolean is
 * stored as one byte.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MenuBean(
        var id: Long,
        var type: String,
        var title: String,
        var isFocus: Boolean,
        var menuUrlSelected: String,
        var menuUrlRest: String,
        var subMenuUrl: String,
        var url: String,
        var isMenuShow: Boolean,
        var webUrl: String,
        var shortcutTitle: String,
        var shortcutSort: Int,
        var shortcutBgColor1: String,
        var shortcutBgColor2: String,
        var shortcutFontColor: String
) : Parcelable, Comparable<MenuBean> {

    /**
     * Declared outside the primary constructor, so the data class equals, hashCode, copy and
     * toString ignore it, and it is not parceled: an unparceled copy always has false.
     */
    var isNotification = false

    /**
     * Any string read back as null throws here because of the !! checks.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun compareTo(other: MenuBean): Int {
        // Sorts in descending order: shortcutSort 5 against 2 gives 2 - 5 = -3, so the 5 comes
        // first.
        return other.shortcutSort - this.shortcutSort
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(type)
        parcel.writeString(title)
        // Written as 1 or 0, and the constructor reads any nonzero byte as true.
        parcel.writeByte(if (isFocus) 1.toByte() else 0.toByte())
        parcel.writeString(menuUrlSelected)
        parcel.writeString(menuUrlRest)
        parcel.writeString(subMenuUrl)
        parcel.writeString(url)
        parcel.writeByte(if (isMenuShow) 1.toByte() else 0.toByte())
        parcel.writeString(webUrl)
        parcel.writeString(shortcutTitle)
        parcel.writeInt(shortcutSort)
        parcel.writeString(shortcutBgColor1)
        parcel.writeString(shortcutBgColor2)
        parcel.writeString(shortcutFontColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuBean> {
        override fun createFromParcel(parcel: Parcel): MenuBean {
            return MenuBean(parcel)
        }

        override fun newArray(size: Int): Array<MenuBean?> {
            return arrayOfNulls(size)
        }
    }
}
