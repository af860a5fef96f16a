/*
 * Pairs a temporary code string with a MemberXResponseBean so both can travel through an Android
 * Parcel, and the Parcel constructor must read them in the order writeToParcel writes them.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

class MemberXTempCodeBean(
        var tempCode: String,
        var resp: MemberXResponseBean) : Parcelable {
    /**
     * Throws if either value reads back as null, because of the !! checks.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tempCode)
        parcel.writeParcelable(resp, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MemberXTempCodeBean> {
        override fun createFromParcel(parcel: Parcel) = MemberXTempCodeBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<MemberXTempCodeBean>(size)
    }
}
