/*
 * Holds a member's user id, account, account token and version with the response info, and moves
 * them across Parcels. hiddenAccount sits outside the primary constructor, so the generated
 * equals, hashCode, copy and toString ignore it. It is written last and read last, after the
 * constructor fields.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Bean of parcel member account info.
 */
data class MemberXBean(var userId: String,
                       var account: String,
                       var accountToken: String,
                       var version: Int,
                       var respInfo: MemberXResponseBean = MemberXResponseBean()) : Parcelable {

  /**
   * Starts empty; the Parcel constructor sets it, and callers may set it too.
   */
  var hiddenAccount = ""

  constructor(parcel: Parcel) : this(parcel.readString()!!,
                                     parcel.readString()!!,
                                     parcel.readString()!!,
                                     parcel.readInt(),
                                     parcel.readParcelable<MemberXResponseBean>(MemberXResponseBean::class.java.classLoader)!!) {
    // Read after respInfo because writeToParcel writes it after respInfo; moving either line
    // shifts the reads that follow it.
    hiddenAccount = parcel.readString()!!
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(userId)
    parcel.writeString(account)
    parcel.writeString(accountToken)
    parcel.writeInt(version)
    parcel.writeParcelable(respInfo, flags)
    parcel.writeString(hiddenAccount)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Named CREATOR so Android finds the static creator field; it forwards to fromParcel and
   * arrayOf.
   */
  companion object CREATOR : Parcelable.Creator<MemberXBean> {
    override fun createFromParcel(parcel: Parcel): MemberXBean {
      return fromParcel(parcel)
    }

    override fun newArray(size: Int): Array<MemberXBean?> {
      return arrayOf(size)
    }

    fun fromParcel(parcel: Parcel): MemberXBean {
      return MemberXBean(parcel)
    }

    fun arrayOf(size: Int): Array<MemberXBean?> {
      return arrayOfNulls(size)
    }
  }
}
