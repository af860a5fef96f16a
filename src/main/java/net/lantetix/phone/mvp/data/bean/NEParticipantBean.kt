package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 活動參賽者 (news event participant). videoList, rankingText and canVote are filled on the client
 * after the response is mapped.
 */
data class NEParticipantBean(
    var id: Long,
    var title: String,
    var subtitle: String,
    var description: String,
    var displayNo: String,
    var isAdvance: Boolean,
    var icon: String,
    var sort: Int,
    var shareLink: String,
    var votes: NEVotesBean?,
    var videoList: List<VideoBean> = emptyList(),
    var rankingText: String = "",
    var canVote: Boolean = false
) : Parcelable, ListDiffModel.Identifiable {

    override val identifier: Long
        get() = id

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NEParticipantBean> = object : Parcelable.Creator<NEParticipantBean> {
            override fun createFromParcel(source: Parcel): NEParticipantBean = NEParticipantBean(source)
            override fun newArray(size: Int): Array<NEParticipantBean?> = arrayOfNulls(size)
        }
    }

    /**
     * videoList is not parcelled: each VideoBean parcels its own participant, so a participant
     * holding its own video would recurse. A participant read from a parcel has no videos.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readByte() != 0.toByte(),
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readParcelable(NEVotesBean::class.java.classLoader)
    ) {
        rankingText = source.readString()!!
        canVote = source.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(subtitle)
        writeString(description)
        writeString(displayNo)
        writeByte(if (isAdvance) 1 else 0)
        writeString(icon)
        writeInt(sort)
        writeString(shareLink)
        writeParcelable(votes, flags)
        writeString(rankingText)
        writeByte(if (canVote) 1 else 0)
    }

    override fun describeContents() = 0
}

