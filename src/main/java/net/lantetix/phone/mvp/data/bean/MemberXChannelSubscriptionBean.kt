/*
 * Carries two lists of long ids, sort and hidden, with a response-info bean, and makes them
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class MemberXChannelSubscriptionBean(

    var sort: List<Long>,

    var hidden: List<Long>,

    var respInfo: MemberXResponseBean = MemberXResponseBean()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MemberXChannelSubscriptionBean> {
        override fun createFromParcel(parcel: Parcel): MemberXChannelSubscriptionBean {
            return MemberXChannelSubscriptionBean(parcel)
        }

        override fun newArray(size: Int): Array<MemberXChannelSubscriptionBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow writeToParcel's order: sort array, hidden array, then respInfo. A null
     * array or parcelable throws through !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.createLongArray()!!.toList(),
        parcel.createLongArray()!!.toList(),
        parcel.readParcelable(MemberXResponseBean::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLongArray(sort.toLongArray())
        parcel.writeLongArray(hidden.toLongArray())
        parcel.writeParcelable(respInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
