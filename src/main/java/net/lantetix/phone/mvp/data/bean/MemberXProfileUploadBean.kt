/*
 * Packs a picture URL and a nested result code and message into a Parcel and restores them. The
 * Parcel constructor mirrors writeToParcel's order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * MemberX - 修改會員大頭照回應
 */
data class MemberXProfileUploadBean(
        var pictureUrl :String,
        var respInfo :MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Reads the URL first, then the nested bean; a null for either fails at `!!`.
     */
    constructor(parcel :Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel :Parcel, flags :Int) {
        parcel.writeString(pictureUrl)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents() :Int {
        return 0
    }

    companion object {
        /**
         * Static CREATOR lets Parcels rebuild this type by calling the Parcel constructor.
         */
        @JvmField
        val CREATOR = object :Parcelable.Creator<MemberXProfileUploadBean> {
            override fun createFromParcel(parcel :Parcel) :MemberXProfileUploadBean {
                return MemberXProfileUploadBean(parcel)
            }

            override fun newArray(size :Int) :Array<MemberXProfileUploadBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
