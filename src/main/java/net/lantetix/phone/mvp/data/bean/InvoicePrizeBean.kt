/*
 * Carries a set of invoice prize-draw records between Android components by flattening them into a
 * Parcel and rebuilding them from it. The outer bean holds a list of invoice periods, each period
 * may hold one prize-info bean, and that bean holds up to eight prize items. Each class writes its
 * fields in a fixed order and reads them back in the same order, so the write method and the
 * parcel constructor of a class must always change together. Every class exposes a companion named
 * CREATOR, which Kotlin turns into the static CREATOR field that Parcel looks up when it rebuilds
 * a Parcelable.
 */
package net.lantetix.phone.mvp.data.bean

import android.os.Parcel
import android.os.Parcelable

data class InvoicePrizeBean(var invoice: List<InvoiceBean>): Parcelable {
    /**
     * Reads the list written by writeTypedList, using InvoiceBean.CREATOR to rebuild each element.
     * The list property is non-null, so a written parcel always yields a list and the !! does not
     * fire on data this class wrote.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(InvoiceBean.CREATOR)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(invoice)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class InvoiceBean(
        var code: String,
        /**兌獎起始時間*/
        var redeemStart: Long,
        /**兌獎結束時間*/
        var redeemEnd: Long,
        /**特別獎*/
        var superPrizeNo: List<String>,
        /**特獎*/
        var spcPrizeNo: List<String>,
        /**頭獎*/
        var firstPrizeNo: List<String>,
        /**六獎*/
        var sixPrizeNo: List<String>,
        /**中獎的話，獎金資訊*/
        var prize: PrizeInfoBean?,
        /** 發票開立年份*/
        var invoYear: Int,
        /** 發票開立的月份*/
        var invoFirstMonth: Int,
        /** 發票開立的月份*/
        var invoSecondMonth: Int
    ) : Parcelable {
        /**
         * Each read here matches one write in writeToParcel at the same position. Swapping two
         * reads of the same type, such as two Long or two list reads, still parses but puts values
         * into the wrong fields without any error.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!,
            parcel.readParcelable(PrizeInfoBean::class.java.classLoader),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(code)
            parcel.writeLong(redeemStart)
            parcel.writeLong(redeemEnd)
            parcel.writeStringList(superPrizeNo)
            parcel.writeStringList(spcPrizeNo)
            parcel.writeStringList(firstPrizeNo)
            parcel.writeStringList(sixPrizeNo)
            // Prize may be null; writeParcelable records the null and readParcelable in the
            // constructor returns null for it, so a period with no prize round-trips as null.
            parcel.writeParcelable(prize, flags)
            parcel.writeInt(invoYear)
            parcel.writeInt(invoFirstMonth)
            parcel.writeInt(invoSecondMonth)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcel finds this object through the static CREATOR field; newArray returns an array of
         * nulls that the caller fills.
         */
        companion object CREATOR : Parcelable.Creator<InvoiceBean> {
            override fun createFromParcel(parcel: Parcel): InvoiceBean {
                return InvoiceBean(parcel)
            }

            override fun newArray(size: Int): Array<InvoiceBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PrizeInfoBean(
        /**特別獎*/
        var superPrize: PrizeItemBean?,
        /**特獎*/
        var spcPrize: PrizeItemBean?,
        /**頭獎*/
        var firstPrize: PrizeItemBean?,
        /**二獎*/
        var secondPrize: PrizeItemBean?,
        /**三獎*/
        var thirdPrize: PrizeItemBean?,
        /**四獎*/
        var fourthPrize: PrizeItemBean?,
        /**五獎*/
        var fifthPrize: PrizeItemBean?,
        /**六獎*/
        var sixthPrize: PrizeItemBean?
    ) : Parcelable {
        /**
         * The eight prize tiers share one type, so the only thing tying a value to its tier is
         * read position. For example, reading the fourth slot into thirdPrize would show the
         * fourth-prize amount as the third prize. Any slot may be null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader),
            parcel.readParcelable(PrizeItemBean::class.java.classLoader)
        ) {
        }

        /**
         * This order, from superPrize down to sixthPrize, is what the constructor above relies on.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(superPrize, flags)
            parcel.writeParcelable(spcPrize, flags)
            parcel.writeParcelable(firstPrize, flags)
            parcel.writeParcelable(secondPrize, flags)
            parcel.writeParcelable(thirdPrize, flags)
            parcel.writeParcelable(fourthPrize, flags)
            parcel.writeParcelable(fifthPrize, flags)
            parcel.writeParcelable(sixthPrize, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PrizeInfoBean> {
            override fun createFromParcel(parcel: Parcel): PrizeInfoBean {
                return PrizeInfoBean(parcel)
            }

            override fun newArray(size: Int): Array<PrizeInfoBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PrizeItemBean(
        /**獎金金額*/
        var amt: String,
        /**獎金顯示訊息*/
        var msg: String
    ) : Parcelable {
        /**
         * Both strings are non-null in this class, so a parcel written by writeToParcel below
         * always gives two non-null reads for the !! checks.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(amt)
            parcel.writeString(msg)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PrizeItemBean> {
            override fun createFromParcel(parcel: Parcel): PrizeItemBean {
                return PrizeItemBean(parcel)
            }

            override fun newArray(size: Int): Array<PrizeItemBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This outer CREATOR is the entry point for rebuilding the whole tree, and it reaches the
     * nested beans through their own CREATOR objects.
     */
    companion object CREATOR : Parcelable.Creator<InvoicePrizeBean> {
        override fun createFromParcel(parcel: Parcel): InvoicePrizeBean {
            return InvoicePrizeBean(parcel)
        }

        override fun newArray(size: Int): Array<InvoicePrizeBean?> {
            return arrayOfNulls(size)
        }
    }

}
