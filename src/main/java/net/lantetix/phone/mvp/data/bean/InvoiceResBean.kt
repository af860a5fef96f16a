/*
 * Carries a no-prize image string and a prize image string through a Parcel: writeToParcel writes
 * noPrizeImg then prizeImg, and the Parcel constructor reads them back in that same order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class InvoiceResBean(
    var noPrizeImg: String,
    var prizeImg: String
) : Parcelable {
    /**
     * The !! on each readString() throws if that string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noPrizeImg)
        parcel.writeString(prizeImg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvoiceResBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceResBean {
            return InvoiceResBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceResBean?> {
            return arrayOfNulls(size)
        }
    }
}
