/*
 * Holds a smaller Parcelable value with a retry count, a time and a nested MemberXResponseBean,
 * written in the order int, long, parcelable. CREATOR passes each Parcel to the secondary
 * constructor, which reads that same order back.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class OtpVerificationBean (
        var retries: Int,
        var time: Long,
        var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!) {
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor, or
     * later reads get wrong values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(retries)
        parcel.writeLong(time)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtpVerificationBean> {
        override fun createFromParcel(parcel: Parcel): OtpVerificationBean {
            return OtpVerificationBean(parcel)
        }

        override fun newArray(size: Int): Array<OtpVerificationBean?> {
            return arrayOfNulls(size)
        }
    }

}
