/*
 * Holds a user id, account and account token with a response-info bean. writeToParcel packs them
 * into a Parcel, and the Parcel constructor, which CREATOR calls, rebuilds them.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MemberXExtendKeyBean (

    var userId: String,

    var account: String,

    var accountToken: String,

    var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * The strings are read as userId, account, then accountToken, matching writeToParcel. All
     * three are strings, so a changed order on either side would swap values without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(account)
        parcel.writeString(accountToken)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberXExtendKeyBean> {
        override fun createFromParcel(parcel: Parcel): MemberXExtendKeyBean {
            return MemberXExtendKeyBean(parcel)
        }

        override fun newArray(size: Int): Array<MemberXExtendKeyBean?> {
            return arrayOfNulls(size)
        }
    }
}
