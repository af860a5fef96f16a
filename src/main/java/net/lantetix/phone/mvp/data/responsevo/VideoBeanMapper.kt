package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.util.TimeUtils

/**
 * Builds a VideoBean from the fields a response carries; times arrive in seconds and are kept in
 * milliseconds. Fields a response does not carry keep the defaults below.
 */
private fun videoBean(
    id: Long, title: String, img: String, isAdult: Boolean, dateSec: Long,
    type: Short = 0, url: String = "", playUrl: String = "", raw: String = "", shareLink: String = "",
    videoType: Short = 0, playTimeSec: Long = 0, description: String = "", startTimeSec: Long = 0,
    endTimeSec: Long = 0, roomId: String = "", roomType: String = "", hasCopyright: Boolean = true,
    copyrightMessage: String = "", tags: List<String?> = emptyList()
): VideoBean = VideoBean(
    id, title, type, img, url, playUrl, raw, isAdult, TimeUtils.toMillis(dateSec), shareLink, videoType,
    TimeUtils.toMillis(playTimeSec), description, TimeUtils.toMillis(startTimeSec), TimeUtils.toMillis(endTimeSec),
    roomId, roomType, hasCopyright, copyrightMessage, "", null
).apply { this.tags = tags.filterNotNull() }

fun FrBoBuTing005RespVo.toVideoBean(): VideoBean = videoBean(
    id!!, title!!, img!!, isAdult!!, dateSec!!, type!!, url!!, playUrl!!, raw!!, shareLink!!, videoType!!,
    playTimeSec!!, description!!, startTimeSec!!, endTimeSec!!, roomId!!, roomType!!, isCopyright!!,
    getCopyrightMessage() ?: "", tags!!
)

fun TvWallVideoRespVo.toVideoBean(): VideoBean = videoBean(
    id!!, title!!, img!!, isAdult!!, dateSec!!, type!!, url!!, playUrl!!, raw!!, shareLink!!, videoType!!,
    playTimeSec!!, description!!, startTimeSec!!, endTimeSec!!, roomId!!, roomType!!, tags = tags!!
)

/**
 * Leaves videoType, description, start and end times and the room fields at their defaults.
 */
fun FrBoBuTing002RespVo.Item.toVideoBean(): VideoBean = videoBean(
    getId()!!, getTitle()!!, getImg()!!, isAdult()!!, getDateSec()!!, getType()!!, getUrl()!!, getPlayUrl()!!,
    getRaw()!!, getShareLink()!!, playTimeSec = getPlayTimeSec()!!, tags = getTags()!!
)

/**
 * Passes no tags, so the bean's tag list stays empty; unlike the 002 item, it sets videoType.
 */
fun FrBoBuTing004RespVo.Item.toVideoBean(): VideoBean = videoBean(
    getId()!!, getTitle()!!, getImg()!!, isAdult()!!, getDateSec()!!, getType()!!, getUrl()!!, getPlayUrl()!!,
    getRaw()!!, getShareLink()!!, getVideoType()!!, getPlayTimeSec()!!
)

/**
 * Null entries are skipped.
 */
fun FrBoBuTing002RespVo.toVideoList(): List<VideoBean> = getVideos()!!.filterNotNull().map { it.toVideoBean() }

object VideoBeanMapper {
    @JvmStatic
    fun toVideoBean(vo: FrBoBuTing005RespVo): VideoBean = vo.toVideoBean()
}

/**
 * Null entries in the video list are skipped, and each remaining one is converted by its own
 * toVideoBean.
 */
object TvWallVideoMapper {
    @JvmStatic
    fun toVideoBeans(vo: FrBoBuTing008RespVo): List<VideoBean> = vo.getVideos()!!.filterNotNull().map { it.toVideoBean() }
}

object TaggedVideoMapper {
    @JvmStatic
    fun toVideoBeans(vo: SearchTaggedVideosRespVo): List<VideoBean> = vo.videos!!.map {
        // Only id, title, image, adult flag, date, play time and description are carried; every
        // other field keeps its videoBean default.
        videoBean(it.id!!, it.title!!, it.img!!, it.isAdult!!, it.dateSec!!, playTimeSec = it.playTimeSec!!, description = it.description!!)
    }
}

object VideoMapper {
    @JvmStatic
    fun toVideoBeans(vo: SearchVideosRespVo): List<VideoBean> = vo.videos!!.map {
        videoBean(it.id!!, it.title!!, it.img!!, it.isAdult!!, it.dateSec!!, playTimeSec = it.playTimeSec!!, description = it.description!!)
    }
}
