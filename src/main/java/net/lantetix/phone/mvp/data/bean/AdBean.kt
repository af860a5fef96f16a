/*
 * Holds one ad's data so it can be passed between Android components as a Parcelable and shown in
 * an adapter list as an AdapterDataItem. writeToParcel writes the seventeen constructor properties
 * in order and then adType. The Parcel constructor reads them back in that same order, and CREATOR
 * reads adType last, so all three must change together. getAvailableImageList builds the image
 * URLs from the four file names and caches them.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import net.lantetix.phone.modules.adapter.AdapterDataItem

data class AdBean(
    var position: Int,
    var kindId: Long,
    var title: String,
    var linkUrl: String,
    var fileWidth: Int,
    var fileHeight: Int,
    var fileDuration: Long,
    var fileName1: String,
    var fileName2: String,
    var fileName3: String,
    var fileName4: String,
    var fileVideoWidth: Int,
    var fileVideoHeight: Int,
    var fileVideo: String,
    var impressionUrl: String,
    var appLinkType: Int,
    var lastModifyTime: Long) : Parcelable, AdapterDataItem {


    /**
     * Computed once from position at construction, so later changes to position do not change
     * identifier.
     */
    override val identifier: Long = position.toLong()

    var adType: Int = AD_TYPE_NONE
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and the parcel; a copied
     * or restored bean starts with an empty cache.
     */
    var imgListCache: ArrayList<String> = ArrayList()


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdBean> = object : Parcelable.Creator<AdBean> {
            // adType is not a constructor property; it is written last and restored here
            override fun createFromParcel(source: Parcel): AdBean = AdBean(source).apply { adType = source.readInt() }
            override fun newArray(size: Int): Array<AdBean?> = arrayOfNulls(size)
        }

        /**
         * adType of an ad that is not shown as a cover ad of any type.
         */
        const val AD_TYPE_NONE = 0
    }


    /**
     * Each !! throws if a null string was written, and the read order must match writeToParcel
     * exactly.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readLong()
    )

    override val adapterDataType: Int
        get() = 0


    override fun <T> getBean(): T = super.getBean()

    fun getAvailableImageList(): ArrayList<String> {
        // Builds only while the cache is empty, so later edits to the file names are not picked
        // up; if all four names are empty, this runs again on every call.
        if (imgListCache.size == 0) {
            addNonEmptyFile(imgListCache, fileName1)
            addNonEmptyFile(imgListCache, fileName2)
            addNonEmptyFile(imgListCache, fileName3)
            addNonEmptyFile(imgListCache, fileName4)
        }
        return imgListCache
    }

    private fun addNonEmptyFile(list: ArrayList<String>?, originalUrl: String?) {
        if (!TextUtils.isEmpty(originalUrl)) {
            // Appends lastModifyTime as a query, e.g. "a.jpg" with 42 gives "a.jpg?42", so a new
            // time yields a different URL.
            val url = String.format("%s?%d", originalUrl, lastModifyTime)
            list?.add(url)
        }
    }


    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(position)
        writeLong(kindId)
        writeString(title)
        writeString(linkUrl)
        writeInt(fileWidth)
        writeInt(fileHeight)
        writeLong(fileDuration)
        writeString(fileName1)
        writeString(fileName2)
        writeString(fileName3)
        writeString(fileName4)
        writeInt(fileVideoWidth)
        writeInt(fileVideoHeight)
        writeString(fileVideo)
        writeString(impressionUrl)
        writeInt(appLinkType)
        writeLong(lastModifyTime)
        writeInt(adType)
    }

    override fun describeContents() = 0

}
