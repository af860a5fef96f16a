package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.PhotosBean
import net.lantetix.phone.mvp.data.bean.SettingItemBean
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.util.TimeUtils

object PhotosMapper {
    /**
     * The album id arrives as text; text that is not a number reads as 0.
     */
    @JvmStatic
    fun toPhotosBean(vo: PhotosRespVo): PhotosBean = PhotosBean(
        vo.aid!!.toLongOrNull() ?: 0L, vo.fbComment!!, vo.urlShare!!, vo.title!!, vo.isAdult!!,
        vo.photos!!.map { PhotosBean.Photo(it.img!!, it.description!!) }
    )
}

object SettingItemMapper {
    @JvmStatic
    fun toSettingItemBean(vo: SettingItemRespVo): SettingItemBean = SettingItemBean(
        vo.itemType!!, vo.titleResId!!, vo.subtitle!!, vo.itemEnabled!!, vo.groupType!!, vo.switchPrefKey!!,
        vo.switchPrefDefValue!!, vo.displayNewHint!!, vo.settingIndex!!, vo.isLogin!!, vo.avatarUrl, vo.nickname
    )
}

object TvWallCoverMapper {
    /**
     * The cover starts with its first video, when one is sent. The time is kept in milliseconds.
     */
    @JvmStatic
    fun toTvWallCoverBean(item: FrBoBuTing007RespVo.Item): TvWallCoverBean = TvWallCoverBean(
        item.getId()!!, TimeUtils.toMillis(item.getTimeSec()), item.getTitle()!!, item.getUrl()!!,
        item.getFirstVideo()?.let { mutableListOf(it.toVideoBean()) } ?: mutableListOf<VideoBean>()
    )
}
