/*
 * Maps a notification response, passing defaultOptions without `!!`. isAdult goes through
 * String.toBoolean, so any text but "true", in any case, gives false.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.NotificationBean

object NotificationMapper {
    /**
     * isAdult arrives as the text "true" or "false".
     */
    @JvmStatic
    fun toNotificationBean(vo: NotificationRespVo): NotificationBean = NotificationBean(
        vo.title!!, vo.message!!, vo.type!!, vo.newsId!!, vo.url!!, vo.photoPics!!, vo.defaultOptions,
        vo.isAdult!!.toBoolean()
    )
}
