/*
 * Holds one video entry that can be passed between Android components as a Parcelable, shown by an
 * adapter, tracked for playback and marked as read. The parcel constructor and writeToParcel must
 * stay in lockstep: every field is read back in the order it was written, and the tags list goes
 * last and is restored in the secondary constructor's body. Equality compares nearly every field,
 * while the hash uses only id, so equal objects always hash alike. Whether a video is live is
 * judged against the current clock using startTime and endTime.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.PlayerPvTracker
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.model.ReadStatusTracker
import java.util.Collections

data class VideoBean(
    override var id: Long,
    override var title: String,
    var type: Short,
    var img: String,
    var url: String,
    var playUrl: String,
    var raw: String,
    var isAdult: Boolean,
    var date: Long,
    var shareLink: String,
    override var videoType: Short,
    var playTime: Long,
    var description: String,
    override var startTime: Long,
    var endTime: Long,
    var roomId: String,
    var roomType: String,
    private var hasCopyright: Boolean,
    var copyrightMessage: String,
    var imgDynamic: String,
    var participant: NEParticipantBean?
) : Parcelable, AdapterDataItem, PlayerPvTracker.VideoItem, ReadStatusTracker.ReadableItem {

    /**
     * Not a constructor parameter, so it is left out of equals and the data-class copy, but it is
     * still written to the parcel.
     */
    var tags: List<String> = Collections.emptyList()

    // Fixed to the id at construction time
    override val identifier: Long = id

    /**
     * Starts false for every new instance and is not written to the parcel, so a restored copy is
     * unread again.
     */
    override var isHaveRead: Boolean = false

    /**
     * A videoType of 0 gives 40, and any other value, such as 1 or 2, gives 41.
     */
    override val adapterDataType: Int
        get() = if (videoType.toInt() == 0) {
            40
        } else {
            41
        }

    /**
     * Builds a new HaveReadBean on each read instead of caching one.
     */
    override val haveReadBean: HaveReadBean
        get() = toHaveRead()

    /**
     * Shorts are read as Ints and narrowed back. The !! calls throw if a null string comes back,
     * which cannot happen with data from writeToParcel, because those fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt().toShort(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt().toShort(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(NEParticipantBean::class.java.classLoader)
    ) {
        // Runs after the primary constructor because tags are written last, after participant.
        tags = parcel.createStringArrayList()!!
    }

    /**
     * The backing field is private, so these two methods are the only way to read or change it.
     */
    fun hasCopyright(): Boolean {
        return hasCopyright
    }

    fun setCopyright(hasCopyright: Boolean) {
        this.hasCopyright = hasCopyright
    }

    // playTime is not part of the comparison
    override fun equals(other: Any?): Boolean {
        if (other is VideoBean) {
            // Uses CommonUtils.areObjectsDifferent for the object fields, while numbers and
            // booleans are compared directly.
            return id == other.id && !CommonUtils.areObjectsDifferent(title, other.title) &&
                type == other.type && !CommonUtils.areObjectsDifferent(img, other.img) &&
                !CommonUtils.areObjectsDifferent(url, other.url) &&
                !CommonUtils.areObjectsDifferent(playUrl, other.playUrl) &&
                !CommonUtils.areObjectsDifferent(raw, other.raw) && isAdult == other.isAdult && date == other.date &&
                !CommonUtils.areObjectsDifferent(shareLink, other.shareLink) && videoType == other.videoType &&
                !CommonUtils.areObjectsDifferent(description, other.description) &&
                startTime == other.startTime && endTime == other.endTime &&
                !CommonUtils.areObjectsDifferent(roomId, other.roomId) &&
                !CommonUtils.areObjectsDifferent(roomType, other.roomType) && hasCopyright == other.hasCopyright &&
                !CommonUtils.areObjectsDifferent(copyrightMessage, other.copyrightMessage) &&
                !CommonUtils.areObjectsDifferent(imgDynamic, other.imgDynamic) &&
                !CommonUtils.areObjectsDifferent(participant, other.participant)
        }
        // Returns false for any other type, including null.
        return false
    }

    /**
     * Hashing only id keeps the hash consistent with equals, since every equal pair shares the
     * same id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the contract for the parcel constructor, and both must change
     * together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(type.toInt())
        parcel.writeString(img)
        parcel.writeString(url)
        parcel.writeString(playUrl)
        parcel.writeString(raw)
        parcel.writeByte((if (isAdult) 1 else 0).toByte())
        parcel.writeLong(date)
        parcel.writeString(shareLink)
        parcel.writeInt(videoType.toInt())
        parcel.writeLong(playTime)
        parcel.writeString(description)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeString(roomId)
        parcel.writeString(roomType)
        parcel.writeByte((if (hasCopyright) 1 else 0).toByte())
        parcel.writeString(copyrightMessage)
        parcel.writeString(imgDynamic)
        parcel.writeParcelable(participant, flags)
        // Written last to match the separate read in the secondary constructor.
        parcel.writeStringList(tags)
    }

    /**
     * The window includes startTime and excludes endTime. With start 1000 and end 2000, a clock
     * reading of 1999 is live and 2000 is not. If endTime is not after startTime, the range is
     * empty and this is always false.
     */
    fun isVideoAlive() = DateTimeHelper.nowMillis().let { it in startTime until endTime }

    /**
     * Uses the same three-argument layout as the album mapper, but with its codes in swapped
     * positions.
     */
    private fun toHaveRead(): HaveReadBean {
        return HaveReadBean(2, id, 1)
    }

    /**
     * Android uses this named companion to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoBean> {

        override fun createFromParcel(parcel: Parcel): VideoBean {
            return VideoBean(parcel)
        }

        override fun newArray(size: Int): Array<VideoBean?> {
            return arrayOfNulls(size)
        }
    }
}
