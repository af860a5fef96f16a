/*
 * Turns a BoBuTing009RespVo into the VideoChannelCategoryBean list that getCategoryList emits,
 * packaged as a reusable RxJava Function.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.responsevo.BoBuTing009RespVo
import net.lantetix.phone.mvp.data.responsevo.toVideoChannelCategoryList

/**
 * Mapper to transform BoBuTing009RespVo to list of VideoChannelCategoryBean
 */
internal object ChannelCategoryListMapper : Function<BoBuTing009RespVo, List<VideoChannelCategoryBean>> {

    @Throws(Exception::class)
    override fun apply(boBuTing009RespVo: BoBuTing009RespVo): List<VideoChannelCategoryBean> {
        // All conversion is done by the toVideoChannelCategoryList extension.
        return boBuTing009RespVo.toVideoChannelCategoryList()
    }
}
