/*
 * Passes a coverage, with its nested news and tags, between components as a Parcelable. The nested
 * lists are written with writeTypedList and rebuilt through the CoverageNewsBean and TagBean
 * CREATORs, so both element types take part in the same parcel.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 專題 (coverage) with its news and tags. ad2Time is in seconds.
 */
data class CoverageBean(
    var id: Long,
    var title: String,
    var description: String,
    var image: String,
    var news: List<CoverageNewsBean>,
    var ad1Code: String,
    var ad2Code: String,
    var ad2Time: Long,
    var ad3Code: String,
    var tags: List<TagBean>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoverageBean> = object : Parcelable.Creator<CoverageBean> {
            override fun createFromParcel(source: Parcel): CoverageBean = CoverageBean(source)
            override fun newArray(size: Int): Array<CoverageBean?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads in writeToParcel's order; for example, ad2Time is the long read after ad2Code. Each !!
     * throws if the parcel holds a null string or list.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.createTypedArrayList(CoverageNewsBean.CREATOR)!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.createTypedArrayList(TagBean.CREATOR)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(description)
        writeString(image)
        writeTypedList(news)
        writeString(ad1Code)
        writeString(ad2Code)
        writeLong(ad2Time)
        writeString(ad3Code)
        writeTypedList(tags)
    }

    override fun describeContents() = 0
}
