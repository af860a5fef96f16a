/*
 * Converts ChannelBean values into category and subcategory beans by filling response value
 * objects and handing them to the response-layer mappers. toCategoryList maps each channel through
 * toCategory in input order. toCategory calls toSubcategory to build the nested channel entry, so
 * both outputs carry the same id, titles, icon and url.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper
import net.lantetix.phone.mvp.data.responsevo.SubcategoryRespVo
import net.lantetix.phone.mvp.data.responsevo.VideoChannelCategoryRespVo
import net.lantetix.phone.mvp.data.responsevo.toVideoChannelCategoryBean

object ChannelBeanMapper {

    @JvmStatic
    fun toCategoryList(channels: Iterable<ChannelBean>): List<VideoChannelCategoryBean> =
        channels.map { toCategory(it) }

    @JvmStatic
    fun toCategory(channel: ChannelBean): VideoChannelCategoryBean =
        VideoChannelCategoryRespVo()
            .also { vo ->
                vo.channel = toSubcategory(channel)
                vo.icon = channel.icon
                // Every category built here gets type 1, whatever the channel holds.
                vo.type = 1
                vo.videos = channel.videoList
            }
            .run { toVideoChannelCategoryBean(this) }

    @JvmStatic
    fun toSubcategory(channel: ChannelBean): SubcategoryBean =
        SubcategoryRespVo()
            .also { vo ->
                vo.id = channel.id
                vo.title = channel.title
                vo.subtitle = channel.subtitle
                vo.icon = channel.icon
                vo.url = channel.url
            }
            .run { SubcategoryMapper.toSubcategoryBean(this) }
}
