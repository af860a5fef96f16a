package net.lantetix.phone.mvp.data.responsevo

/**
 * 取得【電子發票】獎品 logo
 */
class InvoiceResourcesRespVo : BaseRespVo() {

    /**
     * 有得獎之前線頭圖片
     */
    var prizeImg: String? = null
        get() = field ?: ""

    /**
     * 還沒到得獎之前線頭圖片
     */
    var noPrizeImg: String? = null
        get() = field ?: ""
}
