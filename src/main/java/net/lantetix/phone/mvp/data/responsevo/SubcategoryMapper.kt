/*
 * Builds SubcategoryBean and VideoChannelCategoryBean lists from several response shapes.
 * FrBoBuTing003 items, FrBoBuTing004 responses and BoBuTing009 sub tabs are first copied into a
 * new SubcategoryRespVo and then passed through SubcategoryRespVo.toSubcategoryBean. Its time
 * conversion and `!!` checks therefore apply to all of them, and any field left unset gives
 * whatever SubcategoryRespVo returns for it. The mapper objects are static wrappers over the
 * extensions.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.util.TimeUtils

/**
 * Times arrive in seconds and are kept in milliseconds. A new subcategory is not followed
 * (favoriteId 0).
 */
fun SubcategoryRespVo.toSubcategoryBean(): SubcategoryBean = SubcategoryBean(
    id!!, url!!, title!!, label!!, description!!, TimeUtils.toMillis(updateTime), img!!, imageResId!!,
    TimeUtils.toMillis(firstVideoUpdateTime), firstVideoImg!!, isFirstVideoAdult!!, subtitle!!, icon!!,
    isFocus!!, isSubscribed!!
)

/**
 * The first video, when sent, gives the subcategory its update time and cover.
 */
fun FrBoBuTing003RespVo.Item.toSubcategoryBean(): SubcategoryBean = SubcategoryRespVo().also { vo ->
    vo.id = getId()
    vo.url = getUrl()
    vo.title = getTitle()
    vo.description = getDescription()
    vo.img = getImg()
    vo.subtitle = getSubtitle()
    vo.icon = getIcon()
    vo.isFocus = isFocus()
    // Without a first video, the three first-video fields stay unset on the temporary response.
    getFirstVideo()?.let { video ->
        vo.firstVideoUpdateTime = video.getDateSec()
        vo.firstVideoImg = video.getImg()
        vo.isFirstVideoAdult = video.isAdult()
    }
}.toSubcategoryBean()

/**
 * Null tabs are skipped.
 */
fun List<FrBoBuTing003RespVo.Item?>.toSubcategoryList(): List<SubcategoryBean> = filterNotNull().map { it.toSubcategoryBean() }

/**
 * Copies the category response; channel is passed through and may be null.
 */
fun toVideoChannelCategoryBean(vo: VideoChannelCategoryRespVo): VideoChannelCategoryBean = VideoChannelCategoryBean(
    vo.type!!, vo.label!!, vo.channel, vo.subscriptions!!, vo.icon!!, vo.videos!!, vo.url!!, vo.isShowOnLine!!
)

object SubcategoryMapper {
    @JvmStatic
    fun toSubcategoryBean(vo: SubcategoryRespVo): SubcategoryBean = vo.toSubcategoryBean()
}

object SubcategoryMapper2 {
    @JvmStatic
    fun toSubcategoryBean(item: FrBoBuTing003RespVo.Item): SubcategoryBean = item.toSubcategoryBean()

    /**
     * getTabs is read with `!!`, and null tabs inside it are then skipped.
     */
    @JvmStatic
    fun toSubcategoryBeans(vo: FrBoBuTing003RespVo): List<SubcategoryBean> = vo.getTabs()!!.toSubcategoryList()

    @JvmStatic
    fun toSubcategoryBeansFromItems(items: List<FrBoBuTing003RespVo.Item?>): List<SubcategoryBean> = items.toSubcategoryList()
}

/**
 * Gives the same result as SubcategoryMapper2.toSubcategoryBeansFromItems.
 */
object SubcategoryTabMapper {
    @JvmStatic
    fun toSubcategoryBeansFromItems(items: List<FrBoBuTing003RespVo.Item?>): List<SubcategoryBean> = items.toSubcategoryList()
}

object FrBoBuTing004Mapper {
    /**
     * The subcategory's update time is that of its first video.
     */
    @JvmStatic
    fun toSubcategoryBean(vo: FrBoBuTing004RespVo): SubcategoryBean = SubcategoryRespVo().also {
        it.id = vo.getId()
        it.title = vo.getTitle()
        it.subtitle = vo.getSubtitle()
        it.description = vo.getDescription()
        it.icon = vo.getIcon()
        it.img = vo.getImg()
        // Takes the first non-null video; when there is none, the time stays null before
        // conversion.
        it.firstVideoUpdateTime = vo.getVideos()!!.firstOrNull { v -> v != null }?.getDateSec()
    }.toSubcategoryBean()

    /**
     * Drops null entries before conversion and keeps the order of the rest.
     */
    @JvmStatic
    fun toVideoBeans(vo: FrBoBuTing004RespVo): List<VideoBean> = vo.getVideos()!!.filterNotNull().map { it.toVideoBean() }
}

/**
 * Each tab gives a header followed by its row of videos. The channel gives a header followed by
 * one channel entry per sub tab, carrying the sub tab as its subcategory.
 */
fun BoBuTing009RespVo.toVideoChannelCategoryList(): List<VideoChannelCategoryBean> {
    // The list is built in order: all tab pairs first, then the channel block.
    val list = ArrayList<VideoChannelCategoryBean>()
    // Each entry gets a new empty subscription list; the header calls pass no videos and no
    // channel.
    fun category(type: Int, label: String, icon: String, url: String, showOnLine: Boolean,
                 videos: List<BoBuTing009RespVo.Video>, channel: SubcategoryBean? = null) =
        VideoChannelCategoryBean(type, label, channel, ArrayList(), icon, videos.map { it.toVideoBean() }, url, showOnLine)
    // For example, two tabs and a channel with three sub tabs give 2×2 + 1 + 3 = 8 entries.
    tabs!!.forEach { tab ->
        list.add(category(VideoChannelCategoryRespVo.HEADER, tab.title!!, tab.icon!!, tab.url!!, tab.isShowOnLine!!, emptyList()))
        list.add(category(VideoChannelCategoryRespVo.VIDEOS, tab.title!!, tab.icon!!, tab.url!!, tab.isShowOnLine!!, tab.videos!!))
    }
    // This block is skipped entirely when the response has no channel.
    channel?.let { channel ->
        list.add(category(VideoChannelCategoryRespVo.HEADER, channel.title!!, channel.icon!!, channel.url!!, channel.isShowOnLine!!, emptyList()))
        channel.subTabs!!.forEach { sub ->
            val subcategory = SubcategoryRespVo().also {
                it.id = sub.id
                it.title = sub.title
                it.subtitle = sub.subtitle
                it.description = sub.description
                it.icon = sub.icon
                it.url = sub.url
            }.toSubcategoryBean()
            // For every sub tab entry, the online flag comes from the channel.
            list.add(category(VideoChannelCategoryRespVo.CHANNEL, sub.title!!, sub.icon!!, sub.url!!, channel.isShowOnLine!!, sub.videos!!, subcategory))
        }
    }
    return list
}

/**
 * Only id, title, image, adult flag, date, video type, play time and description come from the
 * response. Every other position gets a fixed value such as 0, empty text, true or null.
 */
private fun BoBuTing009RespVo.Video.toVideoBean(): VideoBean = VideoBean(
    id!!, title!!, 0, img!!, "", "", "", isAdult!!, TimeUtils.toMillis(dateSec), "", videoType!!,
    TimeUtils.toMillis(playTimeSec), description!!, 0L, 0L, "", "", true, "", "", null
)
