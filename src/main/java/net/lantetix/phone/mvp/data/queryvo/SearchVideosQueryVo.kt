/*
 * Puts only the keyword, empty by default, into the "keyword" query parameter.
 */
package net.lantetix.phone.mvp.data.queryvo

/**
 * 搜尋影片 by keyword.
 */
class SearchVideosQueryVo : BaseQueryVo() {

    var keyword: String = ""

    override fun getQueryParams(): HashMap<String, String> = hashMapOf("keyword" to keyword)
}
