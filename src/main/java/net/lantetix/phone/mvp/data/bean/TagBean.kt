/*
 * Holds one tag's id, title, type, url and json text as an adapter list item that can also travel
 * through a Parcel. Fields are written and read back in the same fixed order: id as a long, then
 * the four strings.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import net.lantetix.phone.modules.adapter.AdapterDataItem

data class TagBean (
        var id: Long,
        var title: String,
        var type: String,
        var url: String,
        var json: String

): Parcelable, AdapterDataItem {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TagBean> = object: Parcelable.Creator<TagBean> {

            override fun createFromParcel(source: Parcel): TagBean {
                return TagBean(source)
            }

            override fun newArray(size: Int): Array<TagBean?>? {
                return arrayOfNulls(size)
            }

        }

    }

    /**
     * Taken from id once at construction, so reassigning id later leaves it unchanged.
     */
    override val identifier: Long = id

    /**
     * Every string is asserted non-null, so reading a null string throws.
     */
    constructor(source: Parcel): this(
            id = source.readLong(),
            title = source.readString()!!,
            type = source.readString()!!,
            url = source.readString()!!,
            json = source.readString()!!
    )

    override val adapterDataType: Int
        get() = 60

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(type)
        writeString(url)
        writeString(json)
    }

    override fun describeContents() = 0

}
