/*
 * Carries one audio item between components as a Parcelable; the secondary constructor reads
 * fields in the order writeToParcel writes them.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One playable audio item. Gson also fills it directly from a playlist response.
 */
data class AudioBean(
    var id: Long,
    var title: String,
    var coverUrl: String,
    var mediaUrl: String,
    var type: Short
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioBean> = object : Parcelable.Creator<AudioBean> {
            override fun createFromParcel(source: Parcel): AudioBean = AudioBean(source)
            override fun newArray(size: Int): Array<AudioBean?> = arrayOfNulls(size)
        }
    }

    /**
     * A null string read back becomes "", so the non-null properties can still be filled.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt().toShort()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(coverUrl)
        writeString(mediaUrl)
        // Parcel has no short writer, so type is widened to Int here and narrowed back with
        // toShort on read.
        writeInt(type.toInt())
    }

    override fun describeContents() = 0
}
