/*
 * Holds a notification's fields and hands them on in two forms. One is a Parcel, where
 * writeToParcel and the Parcel constructor share one field order. The other is a Bundle of
 * string-keyed extras.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.util.Logger

data class NotificationBean(
        var title: String,
        var message: String,
        var type: String,
        var id: Long,
        var url: String,
        var photoPics: String,
        var defaultOptions: Int,
        var isAdult: Boolean) : Parcelable {

    /**
     * Parses photoPics as a decimal integer, so "3" gives 3. Non-numeric text is logged as a
     * warning and yields 0.
     */
    val pics: Int
        get() {
            try {
                return Integer.valueOf(photoPics)
            } catch (e: NumberFormatException) {
                Logger.logWarn(TAG, "[getPics] $e")
            }

            return 0
        }

    val extras: Bundle
        get() {
            // Sized for the seven entries below. defaultOptions is not included, and isAdult is
            // stored as the string "true" or "false".
            val bundle = Bundle(7)
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("msgType", type)
            bundle.putLong("msgNews_id", id)
            bundle.putString("msgUrl", url)
            bundle.putString("adult", isAdult.toString())
            bundle.putString("pics", photoPics)

            return bundle
        }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(type)
        parcel.writeLong(id)
        parcel.writeString(url)
        parcel.writeString(photoPics)
        parcel.writeInt(defaultOptions)
        // isAdult is written as one byte, 1 or 0. The Parcel constructor treats any non-zero byte
        // as true.
        parcel.writeByte(if (isAdult) 1.toByte() else 0.toByte())
    }

    /**
     * Each readString result is asserted non-null with !!, so a parcel with a null string in one
     * of those slots throws.
     */
    constructor(input: Parcel) : this(
            input.readString()!!,
            input.readString()!!,
            input.readString()!!,
            input.readLong(),
            input.readString()!!,
            input.readString()!!,
            input.readInt(),
            input.readByte() != 0.toByte())

    class NotificationCreator : Parcelable.Creator<NotificationBean> {
        override fun createFromParcel(input: Parcel): NotificationBean {
            return NotificationBean(input)
        }

        override fun newArray(size: Int): Array<NotificationBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = NotificationBean.NotificationCreator()

        private val TAG = "NotificationBean"
    }
}
