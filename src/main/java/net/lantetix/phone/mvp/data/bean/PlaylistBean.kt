/*
 * Carries a playlist id and its audio items through Android parcels: writeToParcel writes the id
 * and then the typed list, and the parcel constructor reads them back in that same order.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class PlaylistBean(
        var listId: Long,
        var playlist: List<AudioBean>
    ) :
        Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.createTypedArrayList(AudioBean.CREATOR)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(listId)
        parcel.writeTypedList(playlist)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaylistBean> {
        override fun createFromParcel(parcel: Parcel): PlaylistBean {
            return PlaylistBean(parcel)
        }

        override fun newArray(size: Int): Array<PlaylistBean?> {
            return arrayOfNulls(size)
        }
    }
}
