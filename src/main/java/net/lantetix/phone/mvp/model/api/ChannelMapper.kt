/*
 * Converts a tab-menu response into a SingleChannelBean for use as an RxJava map function.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo
import net.lantetix.phone.mvp.data.responsevo.toSingleChannelBean

internal object ChannelMapper : Function<TabMenuRespVo, SingleChannelBean> {
    override fun apply(tabMenuRespVo: TabMenuRespVo) =
        toChannel(tabMenuRespVo)

    /**
     * Only the first submenu entry is used. A null or empty subMenu throws.
     */
    private fun toChannel(tabMenuRespVo: TabMenuRespVo) =
        toSingleChannelBean(tabMenuRespVo.subMenu!![0])
}
