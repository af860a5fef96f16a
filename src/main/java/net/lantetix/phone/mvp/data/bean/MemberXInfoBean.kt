/*
 * Holds one member's profile and moves it between Android components through a Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. The CREATOR in the companion object passes each Parcel to that constructor.
 * clone returns a copy that has its own address object.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Only isDefaultAvatar (true) and respInfo (a new MemberXResponseBean) have defaults; callers must
 * pass every other field.
 */
data class MemberXInfoBean(
    // Basic Info
    val userId: String,
    var email: String,              // 帳號
    var name: String,
    var nickname: String,
    var year: String,               // 生日（年）
    var month: String,              // 生日（月）
    var day: String,                // 生日（日）
    var sex: String,
    val phone: String,
    val registerSource: String,
    val level: Int,
    val version: Int,
    var pictureUrl: String,         // avatar
    val validatedCountryCode: String,
    val validatedCountryCallingCode: String,
    val validatedPhone: String,
    val isPhoneVerificationInNeed: Boolean,

    // Optional Info
    val interest: String,
    val education: String,
    val address: MemberXAddressBean?,

    // 是否為預設的頭像(未自訂)
    var isDefaultAvatar: Boolean = true,

    val respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    /**
     * Reads the 22 values in exactly the order writeToParcel writes them; any change to one order
     * must be made in the other. The !! throws if a string or respInfo comes back null, while
     * address may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(MemberXAddressBean::class.java.classLoader),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable<MemberXResponseBean>(MemberXResponseBean::class.java.classLoader)!!
    )

    /**
     * copy() shares references, so the clone still points to the same respInfo; only address is
     * replaced, with its own copy().
     */
    fun clone(): MemberXInfoBean {
        return copy(
            validatedPhone = this.validatedPhone,
            address = this.address?.copy()
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(email)
        parcel.writeString(name)
        parcel.writeString(nickname)
        parcel.writeString(year)
        parcel.writeString(month)
        parcel.writeString(day)
        parcel.writeString(sex)
        parcel.writeString(phone)
        parcel.writeString(registerSource)
        parcel.writeInt(level)
        parcel.writeInt(version)
        parcel.writeString(pictureUrl)
        parcel.writeString(validatedCountryCode)
        parcel.writeString(validatedCountryCallingCode)
        parcel.writeString(validatedPhone)
        // Parcel has no boolean writer, so booleans go out as bytes 1 or 0 and are read back as
        // true for any nonzero byte.
        parcel.writeByte(if (isPhoneVerificationInNeed) 1 else 0)
        parcel.writeString(interest)
        parcel.writeString(education)
        parcel.writeParcelable(address, flags)
        parcel.writeByte(if (isDefaultAvatar) 1 else 0)
        parcel.writeParcelable(respInfo, flags)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class MemberXInfoCreator : Parcelable.Creator<MemberXInfoBean> {

        override fun createFromParcel(parcel: Parcel): MemberXInfoBean {
            return MemberXInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<MemberXInfoBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberXInfoBean> = MemberXInfoCreator()
    }

}
