/*
 * Sends the search keyword as the single "keyword" query parameter; it is empty unless set.
 */
package net.lantetix.phone.mvp.data.queryvo

/**
 * 搜尋相簿 by keyword.
 */
class SearchAlbumsQueryVo : BaseQueryVo() {

    var keyword: String = ""

    override fun getQueryParams(): HashMap<String, String> = hashMapOf("keyword" to keyword)
}
