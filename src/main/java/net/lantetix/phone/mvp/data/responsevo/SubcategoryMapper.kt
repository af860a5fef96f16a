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

    @JvmStatic
    fun toSubcategoryBeans(vo: FrBoBuTing003RespVo): List<SubcategoryBean> = vo.getTabs()!!.toSubcategoryList()

    @JvmStatic
    fun toSubcategoryBeansFromItems(items: List<FrBoBuTing003RespVo.Item?>): List<SubcategoryBean> = items.toSubcategoryList()
}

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
        it.firstVideoUpdateTime = vo.getVideos()!!.firstOrNull { v -> v != null }?.getDateSec()
    }.toSubcategoryBean()

    @JvmStatic
    fun toVideoBeans(vo: FrBoBuTing004RespVo): List<VideoBean> = vo.getVideos()!!.filterNotNull().map { it.toVideoBean() }
}
