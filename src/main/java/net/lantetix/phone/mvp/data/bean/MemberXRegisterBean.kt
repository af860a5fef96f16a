/*
 * Wraps a member id and a nested result bean for passing through Parcels, with writeToParcel and
 * the Parcel constructor sharing one field order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 會員註冊回應
 */
data class MemberXRegisterBean(
        var memberId :String,
        var respInfo :MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Order must match writeToParcel: memberId, then respInfo; a null from either read throws at
     * `!!`.
     */
    constructor(parcel :Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel :Parcel, flags :Int) {
        parcel.writeString(memberId)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents() :Int {
        return 0
    }

    companion object {
        /**
         * Static CREATOR lets Parcels rebuild this type via the Parcel constructor.
         */
        @JvmField
        val CREATOR = object :Parcelable.Creator<MemberXRegisterBean> {
            override fun createFromParcel(parcel :Parcel) :MemberXRegisterBean {
                return MemberXRegisterBean(parcel)
            }

            override fun newArray(size :Int) :Array<MemberXRegisterBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
