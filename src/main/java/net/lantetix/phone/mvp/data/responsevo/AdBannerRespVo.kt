/*
 * Holds a banner-ad response made of a return code, a message and a list of banners. Every getter
 * returns a default in place of null (0, an empty string or an empty list), so callers never need
 * null checks.
 */
package net.lantetix.phone.mvp.data.responsevo

/**
 * 廣告Banner Response資料實體
 *
 */
class AdBannerRespVo {
    /**
     * 錯誤代碼
     */
    var rtnCode: Int? = null
        get() = field ?: 0

    /**
     * 錯誤訊息
     */
    var rtnMsg: String? = null
        get() = field ?: ""

    /**
     * Banner 清單
     */
    var bannerList: List<BannerVo>? = null
        get() = field ?: emptyList()

    /**
     * One banner entry; its own getters follow the same null-to-default rule.
     */
    class BannerVo {
        // A missing id reads as the string "0" (0L converted to text), not as an empty string;
        // newsId does the same.
        var id: String? = null
            get() = field ?: 0L.toString()
        var pasteKindId: String? = null
            get() = field ?: ""
        var title: String? = null
            get() = field ?: ""

        /**
         * 文章ID
         */
        var newsId: String? = null
            get() = field ?: 0L.toString()
        var modifyDate: Long? = null
            get() = field ?: 0L
        var sort: Int? = null
            get() = field ?: 0
        var url: String? = null
            get() = field ?: ""
        var imageUrl: String? = null
            get() = field ?: ""
    }
}
