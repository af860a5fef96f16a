/*
 * Holds a member's address as numeric area and country codes plus four text parts, along with the
 * response info returned with it. writeToParcel and the Parcel constructor must keep the same
 * field order, so a field added to one needs the same position in the other. The companion is the
 * CREATOR Android looks up, and it only delegates to fromParcel and arrayOf.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MemberXAddressBean(var area: Int,
                              var country: Int,
                              var city: String,
                              var district: String,
                              var zipCode: String,
                              var address: String,
                              var respInfo: MemberXResponseBean = MemberXResponseBean()) : Parcelable {

  /**
   * Any null string or nested bean read from the parcel throws on its non-null assertion.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readInt(),
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readParcelable<MemberXResponseBean>(MemberXResponseBean::class.java.classLoader)!!

  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(area)
    parcel.writeInt(country)
    parcel.writeString(city)
    parcel.writeString(district)
    parcel.writeString(zipCode)
    parcel.writeString(address)
    parcel.writeParcelable(respInfo, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<MemberXAddressBean> {
    override fun createFromParcel(parcel: Parcel): MemberXAddressBean {
      return fromParcel(parcel)
    }

    override fun newArray(size: Int): Array<MemberXAddressBean?> {
      return arrayOf(size)
    }

    fun fromParcel(parcel: Parcel): MemberXAddressBean {
      return MemberXAddressBean(parcel)
    }

    fun arrayOf(size: Int): Array<MemberXAddressBean?> {
      return arrayOfNulls(size)
    }
  }
}
