/*
 * Holds a Parcelable value with expiry, retry-count and time numbers, two strings and a nested
 * MemberXResponseBean. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class OtpBean(
        var expire: Long,
        var retries: Int, //times of retry
        var time: Long,
        var testCode: String,
        var testUrl: String,
        var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Reads must keep the write order long, int, long, string, string, parcelable, because
     * changing either side shifts every later field. The !! asserts throw if a null comes back at
     * that position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(expire)
        parcel.writeInt(retries)
        parcel.writeLong(time)
        parcel.writeString(testCode)
        parcel.writeString(testUrl)
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtpBean> {
        override fun createFromParcel(parcel: Parcel): OtpBean {
            return OtpBean(parcel)
        }

        override fun newArray(size: Int): Array<OtpBean?> {
            return arrayOfNulls(size)
        }
    }

}
