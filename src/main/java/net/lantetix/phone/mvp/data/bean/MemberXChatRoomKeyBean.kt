/*
 * Holds a token string with a response-info bean and makes the pair Parcelable, so it can be
 * passed in an Intent or Bundle.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MemberXChatRoomKeyBean (

    var token: String,

    var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Reads token first, then respInfo, matching writeToParcel. A null string or parcelable in the
     * Parcel throws through !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MemberXChatRoomKeyBean> {
        override fun createFromParcel(parcel: Parcel): MemberXChatRoomKeyBean {
            return MemberXChatRoomKeyBean(parcel)
        }

        override fun newArray(size: Int): Array<MemberXChatRoomKeyBean?> {
            return arrayOfNulls(size)
        }
    }
}
