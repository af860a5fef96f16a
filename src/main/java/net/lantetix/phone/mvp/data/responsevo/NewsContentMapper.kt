/*
 * Maps news content and playlist responses to beans by copying fields, converting only the date to
 * milliseconds.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.NewsContentBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.util.TimeUtils

object NewsContentMapper {
    /**
     * The date arrives in seconds and is kept in milliseconds.
     */
    @JvmStatic
    fun toNewsContentBean(vo: NewsContentRespVo): NewsContentBean = NewsContentBean(
        vo.id!!, vo.title!!, vo.url!!, vo.picture!!, vo.fbFeedId!!, TimeUtils.toMillis(vo.dateSec), vo.isAdult!!,
        vo.newskind!!, vo.subcategoryId!!, vo.mediaUrl!!
    )
}

/**
 * Passes the playlist on as received, together with its list id.
 */
object PlaylistMapper {
    @JvmStatic
    fun toPlaylistBean(vo: PlaylistRespVo): PlaylistBean = PlaylistBean(vo.listId!!, vo.playlist!!)
}
