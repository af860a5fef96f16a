/*
 * Holds a postal address as a Parcelable. writeToParcel writes the six fields in constructor
 * order, and the Parcel constructor reads them back in that same order, so both must change
 * together.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class AddressBean(
        var countryId: Int,
        var city: String,
        var cityArea: String,
        var zipCode: String,
        var detail: String,
        var foreignArea: Int
) : Parcelable {

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<AddressBean> {

        override fun createFromParcel(parcel: Parcel): AddressBean = AddressBean(parcel)

        override fun newArray(size: Int): Array<AddressBean?> = arrayOfNulls(size)

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(countryId)
        parcel.writeString(city)
        parcel.writeString(cityArea)
        parcel.writeString(zipCode)
        parcel.writeString(detail)
        parcel.writeInt(foreignArea)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * A null string read from the parcel makes !! throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()
    )


}
