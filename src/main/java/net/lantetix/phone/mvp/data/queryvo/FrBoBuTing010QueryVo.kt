/*
 * Query object with no parameters; getQueryParams returns null, not an empty map.
 */
package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 010 Query物件，無查詢參數.
 */
internal class FrBoBuTing010QueryVo : BaseQueryVo() {

    override fun getQueryParams(): HashMap<String, String>? {
        return null
    }

}
