/*
 * RxJava Function that getVideoList uses to turn an FrBoBuTing002RespVo into a list of VideoBean.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing002RespVo
import net.lantetix.phone.mvp.data.responsevo.toVideoList

/**
 * Mapper to transform FrBoBuTing002RespVo to list of VideoBean
 */
internal object VideoListMapper : Function<FrBoBuTing002RespVo, List<VideoBean>> {

    @Throws(Exception::class)
    override fun apply(frBoBuTing002RespVo: FrBoBuTing002RespVo): List<VideoBean> {
        // Delegates entirely to toVideoList; unlike SubcategoryListMapper there is no empty-list
        // fallback here.
        return frBoBuTing002RespVo.toVideoList()
    }
}
