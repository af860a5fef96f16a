/*
 * Carries three vote counts across Android Parcel boundaries: writeToParcel writes them, and the
 * Parcel constructor, reached through the static CREATOR, reads them back.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class NEVotesBean(var votes: Int, var etVotes: Int, var mentorVotes: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(votes)
        dest.writeInt(etVotes)
        dest.writeInt(mentorVotes)
    }

    /**
     * Reads in the order writeToParcel wrote them (votes, etVotes, mentorVotes), so reordering
     * either side would swap the counts.
     */
    constructor(input: Parcel) : this(input.readInt(), input.readInt(), input.readInt())

    class VotesCreator : Parcelable.Creator<NEVotesBean> {
        override fun createFromParcel(`in`: Parcel): NEVotesBean {
            return NEVotesBean(`in`)
        }

        override fun newArray(size: Int): Array<NEVotesBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = NEVotesBean.VotesCreator()
    }
}
