/*
 * Carries the reply of a dictionary lookup on top of BaseRespVo: Taiwan cities with their
 * districts and postal codes, foreign areas and world countries. Each field is stored as nullable,
 * but its getter swaps null for an empty list, an empty string or 0. Readers therefore never see
 * null, even when the reply left a key out. The nested classes are inner, so each instance is
 * bound to an enclosing FrCommon001RespVo.
 */
package net.lantetix.phone.mvp.data.responsevo

/**
 * 取得萬用字典 API 的回應物件
 */
class FrCommon001RespVo : BaseRespVo() {

    /**
     * 台灣縣市縣市
     */
    var cities: List<CityVo>? = null
        get() = field ?: emptyList()

    /**
     * 國外縣市縣市
     */
    var foreignAreas: List<ForeignAreaVo>? = null
        get() = field ?: emptyList()

    /**
     * 世界國家
     */
    var countries: List<CountryVo>? = null
        get() = field ?: emptyList()

    /**
     * 台灣縣市縣市
     */
    inner class CityVo {

        /**
         * 縣市名稱
         */
        var name: String? = null
            get() = field ?: ""

        /**
         * 縣市內的鄉鎮區
         */
        var cityAreas: List<CityAreasVo>? = null
            get() = field ?: emptyList()


    }

    /**
     *  縣市內的鄉鎮區
     */
    inner class CityAreasVo {

        /**
         * 地區名稱
         */
        var name: String? = null
            get() = field ?: ""

        /**
         * 郵遞區號
         */
        var zipCode: String? = null
            get() = field ?: ""
    }

    /**
     * 國外縣市縣市
     */
    inner class ForeignAreaVo {

        /**
         * ID
         */
        var id: Int? = null
            get() = field ?: 0

        /**
         * 名稱
         */
        var name: String? = null
            get()  {
                // This is the same null-to-empty rule as the other getters, written as a block
                // body.
                return field ?: ""
            }
    }

    /**
     * 世界國家
     */
    inner class CountryVo {

        /**
         * ID
         */
        var id: Int? = null
            get() = field ?: 0

        /**
         * 名稱
         */
        var name: String? = null
            get()  {
                return field ?: ""
            }
    }

    /**
     * Because it reads through the getters, absent lists print as [] rather than null; the nested
     * classes don't override toString, so list items print as class name and hash.
     */
    override fun toString(): String {
        return super.toString() +
                "FrCommon001RespVo{" +
                "cities=" + cities +
                ", foreignAreas=" + foreignAreas +
                ", countries=" + countries +
                "}"
    }

}
