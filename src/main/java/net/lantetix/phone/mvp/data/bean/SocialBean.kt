/*
 * Holds a type, id and name as strings and can be flattened into, and restored from, an Android
 * Parcel.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class SocialBean(
    var type: String,
    var id: String,
    var name: String
) : Parcelable {
    /**
     * Reads type, id, then name, matching writeToParcel. A null entry makes !! throw, and changing
     * either order swaps fields silently.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SocialBean> {
        override fun createFromParcel(parcel: Parcel): SocialBean {
            return SocialBean(parcel)
        }

        override fun newArray(size: Int): Array<SocialBean?> {
            return arrayOfNulls(size)
        }
    }
}
