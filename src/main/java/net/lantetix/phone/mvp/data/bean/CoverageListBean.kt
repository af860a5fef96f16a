/*
 * Holds one coverage list entry, a tagged and coloured title with its news items and tags, for
 * display through the adapter and for passing between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and both lists
 * are rebuilt by the nested types' CREATORs. Any added or reordered field must therefore change
 * both places together.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.modules.adapter.AdapterDataItem

data class CoverageListBean(
    var id: Long,
    var tagName: String,
    var tagTextColor: Int,
    var tagBgColor: Int,
    var title: String,
    var textColor: Int,
    var news: MutableList<CoverageNewsBean>,
    var pos: Int,
    var tags: MutableList<TagBean>
) : Parcelable, AdapterDataItem {

    /**
     * Copied from id once at construction, so assigning id later leaves this value unchanged.
     */
    override val identifier: Long = id

    /**
     * Each readString()!! throws if a null string was parcelled, and both lists must have been
     * written with writeTypedList for createTypedArrayList to read them back.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.createTypedArrayList(CoverageNewsBean.CREATOR)!!,
        source.readInt(),
        source.createTypedArrayList(TagBean.CREATOR)!!
    )

    override val adapterDataType: Int
        get() = 50

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(id)
            writeString(tagName)
            writeInt(tagTextColor)
            writeInt(tagBgColor)
            writeString(title)
            writeInt(textColor)

            writeTypedList(news)
            writeInt(pos)
            writeTypedList(tags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverageListBean> = object :
            Parcelable.Creator<CoverageListBean> {
            override fun createFromParcel(source: Parcel): CoverageListBean {
                return CoverageListBean(source)
            }

            override fun newArray(size: Int): Array<CoverageListBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
