package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 影音品牌 影片列表 Query物件.
 *
 * @param eId 專區ID
 * @param size 該頁資料筆數
 */
class NEVideosQueryVo(
        /** 專區ID */
        private val eId: Long
        ,
        /** 該頁資料筆數 */
        private val size: Int = SIZE_OF_PAGE
) : BaseQueryVo() {

    /**
     * Reading never yields null, because a null field falls back to PART_ID. Setting null restores
     * the default.
     */
    var partId: Long? = null
        get() = field ?: PART_ID
    var page: Int? = null
        get() = field ?: PAGE_INDEX
    var lastId: Long? = null

    override fun getQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>(5)
        params.put("e_id", eId.toString())
        params.put("part_id", partId.toString())
        // With the default size, 0xc9 is sent as "201".
        params.put("size", size.toString())
        params.put("page", page.toString())
        // last_id is the only optional key, so without it the map holds four entries.
        if (null != lastId) {
            params.put("last_id", lastId.toString())
        }
        return params
    }

    companion object {
        /** default part ID */
        const val PART_ID = -0x1L
        /** size of page */
        const val SIZE_OF_PAGE = 0xc9
        /** default page index */
        const val PAGE_INDEX = 1
    }
}
