/*
 * Holds user id, account, account token and version, plus a mutable hiddenAccount, and makes them
 * Parcelable. hiddenAccount travels in the Parcel but is set apart from the constructor values.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MemberXFixedBean(

    val userId: String,

    val account: String,

    val accountToken: String,

    val version: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MemberXFixedBean> {
        override fun createFromParcel(parcel: Parcel): MemberXFixedBean {
            return MemberXFixedBean(parcel)
        }

        override fun newArray(size: Int): Array<MemberXFixedBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The four constructor values are read in writeToParcel's order. hiddenAccount comes last, so
     * it is read in the body after this constructor call has run.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    ) {
        hiddenAccount = parcel.readString()!!
    }

    // Declared outside the primary constructor, so it is not part of equals/hashCode/toString/copy
    var hiddenAccount: String = ""

    /**
     * Blank means empty or whitespace only, so an account of " " fails. version and hiddenAccount
     * are not checked.
     */
    fun isValid(): Boolean {
        return userId.isNotBlank() && account.isNotBlank() && accountToken.isNotBlank()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(account)
        parcel.writeString(accountToken)
        parcel.writeInt(version)
        parcel.writeString(hiddenAccount)
    }

    override fun describeContents(): Int {
        return 0
    }
}
