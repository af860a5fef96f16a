/*
 * Describes one news item inside a coverage list, usable as an adapter row, as a read-tracked item
 * and as a Parcelable. Its read flag is declared outside the constructor, so parcelling skips it
 * and the data-class equals, hashCode and copy ignore it. An unparcelled item therefore always
 * starts unread. Parcelling writes and reads the same ten fields in the same order, and each field
 * uses the same encoding on both sides.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.model.ReadStatusTracker

data class CoverageNewsBean(
    override var id: Long,
    var title: String,
    var dataType: Int,
    var type: Short,
    var image: String,
    var date: Long,
    var isAdult: Boolean,
    var videoType: Short,
    var playTime: Long,
    var pics: Int
) : Parcelable, AdapterDataItem, ReadStatusTracker.ReadableItem {

    override val identifier: Long = id

    override var isHaveRead: Boolean = false

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readInt().toShort(),
        source.readString()!!,
        source.readLong(),
        1 == source.readInt(),
        source.readValue(Short::class.java.classLoader) as Short,
        source.readLong(),
        source.readInt()
    )

    override val adapterDataType: Int
        get() = 51

    /**
     * Rebuilt by the converter on every access rather than cached.
     */
    override val haveReadBean: HaveReadBean
        get() = CoverageNewsConverter.toItemBean(this)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(id)
            writeString(title)
            writeInt(dataType)
            writeInt(type.toInt())
            writeString(image)
            writeLong(date)
            writeInt(if (isAdult) 1 else 0)
            writeValue(videoType)
            writeLong(playTime)
            writeInt(pics)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverageNewsBean> = object : Parcelable.Creator<CoverageNewsBean> {
            override fun createFromParcel(source: Parcel): CoverageNewsBean {
                return CoverageNewsBean(source)
            }

            override fun newArray(size: Int): Array<CoverageNewsBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
