/*
 * Holds a message code and message text, both defaulting to empty strings, and is nested inside
 * the other beans' Parcels.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * MemberX - 會員登入、註冊回應
 */
data class MemberXResponseBean(
        var msgCode :String = "",
        var msg :String = ""
) : Parcelable {
    /**
     * Calls this() to get the empty defaults, then overwrites them in writeToParcel's order,
     * msgCode before msg; a null string throws at `!!`.
     */
    constructor(parcel :Parcel) : this() {
        msgCode = parcel.readString()!!
        msg = parcel.readString()!!
    }

    override fun writeToParcel(parcel :Parcel, flags :Int) {
        parcel.writeString(msgCode)
        parcel.writeString(msg)
    }

    override fun describeContents() :Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<MemberXResponseBean> {
            override fun createFromParcel(parcel :Parcel) :MemberXResponseBean {
                return MemberXResponseBean(parcel)
            }

            override fun newArray(size :Int) :Array<MemberXResponseBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
