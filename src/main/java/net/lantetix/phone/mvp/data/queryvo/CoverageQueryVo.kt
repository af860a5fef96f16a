package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 coverage 查詢物件
 *
 * @param cid Coverage ID
 * @param countryCode 國家代碼，空字串時不送出
 */
internal class CoverageQueryVo(
        /** Coverage ID */
        val cid: Long
        ,
        /** 國家代碼 */
        private val countryCode: String
) : BaseQueryVo() {

    override fun getQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>(2)
        params.put("cid", cid.toString())
        // An empty country code leaves the key out entirely rather than sending country_code with
        // an empty value.
        if (countryCode.isNotEmpty()) {
            params.put("country_code", countryCode)
        }
        return params
    }
}
