package net.lantetix.phone.mvp.data.bean

/**
 * One page of event videos and the total count.
 */
data class NEVideoListBean(
    val videoList: List<VideoBean>,
    val page: Int,
    val total: Int
)
