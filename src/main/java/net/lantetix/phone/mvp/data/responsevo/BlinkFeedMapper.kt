/*
 * Converts a blink feed news response into a BlinkFeedBean, mapping each news entry with its image
 * set and passing its dateSec through TimeUtils.toMillis; any missing required field throws
 * through !!.
 */
@file:JvmName("BlinkFeedMapper")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.BlinkFeedBean
import net.lantetix.phone.util.TimeUtils

fun GetBlinkFeedNewsRespVo.toBlinkFeedBean(): BlinkFeedBean {
    return BlinkFeedBean(
        storyName!!,
        news!!.toNewsList()
    )
}

private fun List<GetBlinkFeedNewsRespVo.News>.toNewsList(): List<BlinkFeedBean.News> {
    // An empty news list yields a fresh empty ArrayList instead of going through map.
    return if (size == 0) {
        ArrayList()
    } else {
        map {
            BlinkFeedBean.News(
                it.id!!,
                it.title!!,
                it.imgs!!.toImages(),
                TimeUtils.toMillis(it.dateSec!!)
            )
        }
    }
}

private fun GetBlinkFeedNewsRespVo.Images.toImages(): BlinkFeedBean.Images {
    return BlinkFeedBean.Images(
        large!!,
        small!!,
        normal!!
    )
}
