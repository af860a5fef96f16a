/*
 * Parcelable navigation targets for the member flow, one subclass per page, each carrying an int
 * code and zero to four boolean flags. Each subclass writes its fields in declaration order and
 * stores booleans as single bytes of 1 or 0. It rebuilds itself in a constructor that reads them
 * back in the same order, and its CREATOR companion is what the Parcelable mechanism uses to call
 * that constructor. Because the class is sealed, a `when` over MemberEntry can list every page
 * without an else branch.
 */
package net.lantetix.phone.mvp.data.navigation

import android.os.Parcel
import android.os.Parcelable

sealed class MemberEntry : Parcelable {

    class LoginPage(private val code: Int) : MemberEntry() {

        /**
         * Reads exactly one int, matching writeToParcel; a different read order or count would
         * desynchronise the parcel.
         */
        private constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(code)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
         * contract requires.
         */
        companion object CREATOR : Parcelable.Creator<LoginPage> {
            override fun createFromParcel(parcel: Parcel): LoginPage {
                return LoginPage(parcel)
            }

            override fun newArray(size: Int): Array<LoginPage?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PhoneInputPage(
        val code: Int,
        val flagOne: Boolean,
        val flagTwo: Boolean,
        val flagThree: Boolean,
        val flagFour: Boolean
    ) : MemberEntry() {

        /**
         * Any non-zero byte reads back as true, so the 1 or 0 written below round-trips each flag.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        /**
         * Field order here must stay identical to the reading constructor above: code first, then
         * flagOne through flagFour.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(code)
            parcel.writeByte(if (flagOne) 1 else 0)
            parcel.writeByte(if (flagTwo) 1 else 0)
            parcel.writeByte(if (flagThree) 1 else 0)
            parcel.writeByte(if (flagFour) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PhoneInputPage> {
            override fun createFromParcel(parcel: Parcel): PhoneInputPage {
                return PhoneInputPage(parcel)
            }

            override fun newArray(size: Int): Array<PhoneInputPage?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PhoneVerificationPage(
        val code: Int,
        val flagOne: Boolean,
        val flagTwo: Boolean
    ) : MemberEntry() {

        /**
         * Unlike the other pages, this parcel constructor is public, so it can also be called
         * directly with a Parcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(code)
            parcel.writeByte(if (flagOne) 1 else 0)
            parcel.writeByte(if (flagTwo) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PhoneVerificationPage> {
            override fun createFromParcel(parcel: Parcel): PhoneVerificationPage {
                return PhoneVerificationPage(parcel)
            }

            override fun newArray(size: Int): Array<PhoneVerificationPage?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PasswordResetPage(
        private val code: Int,
        val flagOne: Boolean
    ) : MemberEntry() {

        private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte()
        )

        /**
         * Writes code then flagOne, the order in which the private constructor reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(code)
            parcel.writeByte(if (flagOne) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PasswordResetPage> {
            override fun createFromParcel(parcel: Parcel): PasswordResetPage {
                return PasswordResetPage(parcel)
            }

            override fun newArray(size: Int): Array<PasswordResetPage?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object
}
