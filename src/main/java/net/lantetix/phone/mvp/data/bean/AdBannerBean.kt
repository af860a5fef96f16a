/*
 * Carries a list of ad banners between Android components as a Parcelable. The outer bean writes
 * its list as a typed list, and each BannerBean is written and read back through its own CREATOR.
 * Each banner writes its eight fields in a fixed order, and its parcel constructor reads them back
 * in that same order. Banners compare so that a higher sort value comes first.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class AdBannerBean(
    var bannerList: List<BannerBean>
) : Parcelable {

    val size: Int
        get() = bannerList.size

    data class BannerBean(
        var id: Long,
        var pasteKindId: Long,
        var title: String,
        var newsId: Long,
        var modifyDate: Long,
        var sort: Int,
        var  url: String,
        var imageUrl: String
    ) : Parcelable, Comparable<BannerBean> {

        override fun compareTo(other: BannerBean): Int {
            // Subtracting in this order sorts by descending sort: with this.sort 2 and other.sort
            // 7 the result is 5, so the banner with sort 7 is placed first.
            return other.sort - sort
        }

        /**
         * Reads must match the order and kind of the writes in writeToParcel; a null string read
         * here throws through !!.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readValue(Long::class.java.classLoader) as Long,
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeLong(pasteKindId)
            parcel.writeString(title)
            parcel.writeLong(newsId)
            // modifyDate and sort go through writeValue, so the constructor must read them with
            // readValue and cast them back.
            parcel.writeValue(modifyDate)
            parcel.writeValue(sort)
            parcel.writeString(url)
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BannerBean> {
            override fun createFromParcel(parcel: Parcel): BannerBean {
                return BannerBean(parcel)
            }

            override fun newArray(size: Int): Array<BannerBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Rebuilds the list through the BannerBean CREATOR, which pairs with writeTypedList in
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(BannerBean)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(bannerList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdBannerBean> {
        override fun createFromParcel(parcel: Parcel): AdBannerBean {
            return AdBannerBean(parcel)
        }

        override fun newArray(size: Int): Array<AdBannerBean?> {
            return arrayOfNulls(size)
        }
    }
}
