/*
 * Maps each liveNewsVideoVo entry to a VideoBean, and throws when that list is null.
 */
@file:JvmName("LiveNewsVideoMapKt")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.VideoBean

fun LiveNewsRespVo.toVideoBeans():List<VideoBean>{
    return this.liveNewsVideoVo!!.map { it.toVideoBean() }
}
