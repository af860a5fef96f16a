package net.lantetix.phone.mvp.data.queryvo

/**
 * FB 留言頁: the news page whose comments are shown.
 */
class FBCommentQueryVo : BaseQueryVo() {

    var newsUrl: String? = null

    override fun getQueryParams(): HashMap<String, String> =
        HashMap<String, String>().apply { newsUrl?.let { put("url", it) } }
}
