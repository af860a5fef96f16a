/*
 * Gson-mapped model of an invoice prize response: a list of periods, each holding the winning
 * number lists for every prize tier plus a PrizeRespVo that pairs each tier with an amount and a
 * message. Absent JSON keys leave the fields null, and most getters then return an empty string, 0
 * or an empty list. The prize object and its tier entries have no such fallback and can be null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 取得目前發票獎項資訊
 */
class GetInvoiceInfoRespVo {

    /**
     * Gson writes fields directly, so a missing invoice key leaves the field null, and this getter
     * then returns a read-only empty list instead.
     */
    var invoice: List<InvoiceRespVo>? = null
        get() = field ?: emptyList()

    /**
     * 目前發票得獎資訊
     */
    class InvoiceRespVo {

        /**
         * 發票所屬期間
         */
        var invoYm: String? = null
            get() = field ?: ""

        /**
         * 發票得獎資訊的代碼
         */
        var code: String? = null
            get() = field ?: ""

        /**
         * 領獎開始日期
         */
        @SerializedName("redeemStart")
        var redeemStartSec: Long? = null
            get() = field ?: 0L

        /**
         * 領獎截止日期
         */
        @SerializedName("redeemEnd")
        var redeemEndSec: Long? = null
            get() = field ?: 0L

        /**
         * 特別號。此數字輔以傳統發票「特別號」方式對獎
         */
        var superPrizeNo: List<String>? = null
            get() = field ?: emptyList()

        /**
         * 特獎
         */
        var spcPrizeNo: List<String>? = null
            get() = field ?: emptyList()

        /**
         * 頭獎、貳獎、參獎
         */
        var firstPrizeNo: List<String>? = null
            get() = field ?: emptyList()

        /**
         * 增開六獎
         */
        var sixthPrizeNo: List<String>? = null
            get() = field ?: emptyList()

        /**
         * 中獎資訊
         */
        var prize: PrizeRespVo? = null
    }

    /**
     * Any tier is null when its key is absent, so check for null before reading amt or msg.
     */
    class PrizeRespVo {
        var superPrize: PrizeItemRespVo? = null
        var spcPrize: PrizeItemRespVo? = null
        var firstPrize: PrizeItemRespVo? = null
        var secondPrize: PrizeItemRespVo? = null
        var thirdPrize: PrizeItemRespVo? = null
        var fourthPrize: PrizeItemRespVo? = null
        var fifthPrize: PrizeItemRespVo? = null
        var sixthPrize: PrizeItemRespVo? = null
    }

    class PrizeItemRespVo {

        /**
         * 中獎金額
         */
        var amt: String? = null
            get() = field ?: ""

        /**
         * 中獎資訊
         */
        var msg: String? = null
            get() = field ?: ""
    }
}
