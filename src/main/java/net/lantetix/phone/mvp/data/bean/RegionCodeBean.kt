/*
 * Holds one region entry (calling code, region code, display name and sort order) as a data class
 * that can travel through an Android Parcel. writeToParcel writes the three strings and then the
 * int, and CREATOR.createFromParcel hands the Parcel to the secondary constructor, which reads
 * them back in that same order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 區域vertical區隔
 *
 */
data class RegionCodeBean(

    /**
     * +886
     */
    var countryCallingCode: String,

    /**
     * TW
     */
    var countryCode: String,

    /**
     * 台灣
     */
    var country: String,

    /**
     * 順序
     */
    var sort: Int

// ↓↓↓↓↓↓ [以下為實作 Parcelable 介面所需的樣板程式碼] ↓↓↓↓↓↓

) : Parcelable {

    // ----------------------------------------Constructor----------------------------------------

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt())

    // ----------------------------------------Public methods----------------------------------------

    override fun describeContents(): Int = 0

    /**
     * Write order must match the Parcel constructor exactly; swapping any two string writes would
     * silently put values into the wrong properties on the other side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(countryCallingCode)
            writeString(countryCode)
            writeString(country)
            writeInt(sort)
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as a static CREATOR field, which is
     * where Android looks for a Parcelable's creator.
     */
    companion object CREATOR : Parcelable.Creator<RegionCodeBean> {

        /**
         * Delegates to the Parcel constructor, whose !! checks throw a NullPointerException if any
         * string read back is null.
         */
        override fun createFromParcel(parcel: Parcel): RegionCodeBean {
            return RegionCodeBean(parcel)
        }

        override fun newArray(size: Int): Array<RegionCodeBean?> {
            return arrayOfNulls(size)
        }
    }
// ↑↑↑↑↑↑ [以上為實作 Parcelable 介面所需的樣板程式碼] ↑↑↑↑↑↑

}
