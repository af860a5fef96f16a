package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.FavoriteChannelBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.data.bean.TabMenuBean

/**
 * The channel page of a tab; ad2Time stays in seconds.
 */
fun toSingleChannelBean(tab: TabMenuRespVo.TabRespVo): SingleChannelBean = SingleChannelBean(
    tab.id!!, tab.title!!, tab.url!!, tab.ad1Code!!, tab.ad2Code!!, tab.ad2TimeSec!!, tab.ad3Code!!
)

object TabMenuMapper {
    @JvmStatic
    fun toTabBean(tab: TabMenuRespVo.TabRespVo): TabBean = TabBean(
        tab.id!!, tab.title!!, tab.isFocus!!, tab.isVideo!!, tab.url!!, tab.ad1Code!!, tab.ad2Code!!, tab.ad3Code!!,
        tab.ad2TimeSec!!, tab.status!!, tab.sortValue!!, tab.tabSettingsType!!, tab.isOnTop!!, tab.isHot!!, tab.isNew!!
    )

    @JvmStatic
    fun toTabMenuBean(vo: TabMenuRespVo): TabMenuBean = TabMenuBean(vo.tabVer!!, vo.subMenu!!.map { toTabBean(it) }.toMutableList())

    /**
     * One choice per sub-menu tab; the image and frame resources are left 0 for the caller to set.
     */
    @JvmStatic
    fun toFavoriteChannelBeans(vo: TabMenuRespVo): List<FavoriteChannelBean> =
        vo.subMenu!!.map { FavoriteChannelBean(it.id!!, 0, 0, it.title!!) }

    @JvmStatic
    fun toSingleChannelBean(tab: TabMenuRespVo.TabRespVo): SingleChannelBean =
        net.lantetix.phone.mvp.data.responsevo.toSingleChannelBean(tab)
}
