/*
 * Holds an id, token and type as strings and can be written to and rebuilt from an Android Parcel,
 * with the parcel constructor reading the strings in the same order writeToParcel writes them.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class AuthSocialBean(
    var id: String,
    var token: String,
    var type: String
) : Parcelable {
    /**
     * Reads id, token, then type; a null string in the parcel makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(token)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuthSocialBean> {
        override fun createFromParcel(parcel: Parcel): AuthSocialBean {
            return AuthSocialBean(parcel)
        }

        override fun newArray(size: Int): Array<AuthSocialBean?> {
            return arrayOfNulls(size)
        }
    }
}
