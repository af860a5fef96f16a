package net.lantetix.phone.mvp.data.bean

/**
 * One BlinkFeed story: its name and news. News dates are in milliseconds.
 */
data class BlinkFeedBean(
    val storyName: String,
    val newsList: List<News>
) {

    data class News(
        val id: Long,
        val title: String,
        val imgs: Images,
        val date: Long
    )

    data class Images(
        val large: String,
        val small: String,
        val normal: String
    )
}
