package net.lantetix.phone.mvp.data.bean

/**
 * 直播列表: the response's return code and its lives (subMenu).
 */
data class LiveListBean(
    val returnCode: String,
    val subMenu: List<LiveBean>
)
