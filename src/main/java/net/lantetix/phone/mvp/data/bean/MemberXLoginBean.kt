/*
 * Holds a member's id, account, token, phone-verification flag, nickname, picture URL, version,
 * level and a nested result bean, and moves them between Android Parcels. The Parcel constructor
 * and writeToParcel must list fields in the same order, and CREATOR rebuilds instances through
 * that constructor.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 會員登入回應
 */
data class MemberXLoginBean(
        var userId :String,
        var account :String,

        var accountToken :String,
        var isPhoneVerificationInNeed :Boolean,

        var nickname :String,
        var pictureUrl :String,

        var memberVersion :Int,
        var memberLevel :Int,
        var respInfo :MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; each `!!` throws
     * NullPointerException if a string or the nested bean comes back null, so any added or
     * reordered field must change both sides together.
     */
    constructor(parcel :Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel :Parcel, flags :Int) {
        parcel.writeString(userId)
        parcel.writeString(account)
        parcel.writeString(accountToken)
        // The Boolean is stored as one byte: true writes 1, false writes 0, and the constructor
        // treats any nonzero byte as true.
        parcel.writeByte(if (isPhoneVerificationInNeed) 1 else 0)
        parcel.writeString(nickname)
        parcel.writeString(pictureUrl)
        parcel.writeInt(memberVersion)
        parcel.writeInt(memberLevel)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents() :Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<MemberXLoginBean> {
            override fun createFromParcel(parcel :Parcel) :MemberXLoginBean {
                return MemberXLoginBean(parcel)
            }

            override fun newArray(size :Int) :Array<MemberXLoginBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
