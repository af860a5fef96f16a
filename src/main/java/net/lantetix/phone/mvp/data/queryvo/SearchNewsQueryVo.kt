/*
 * Builds two query parameters, keyword and type, with type sent as its decimal string; for
 * example, 3 becomes "3".
 */
package net.lantetix.phone.mvp.data.queryvo

/**
 * 搜尋新聞: keyword and news type.
 */
class SearchNewsQueryVo : BaseQueryVo() {

    var keyword: String = ""

    var type: Int = 0

    override fun getQueryParams(): HashMap<String, String> =
        hashMapOf("keyword" to keyword, "type" to type.toString())
}
