/*
 * RxJava Function that getSubcategories uses to turn an FrBoBuTing003RespVo into SubcategoryBean
 * items.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo
import net.lantetix.phone.mvp.data.responsevo.toSubcategoryList

/**
 * Mapper to transform FrBoBuTing003RespVo to list of SubcategoryBean
 */
internal object SubcategoryListMapper : Function<FrBoBuTing003RespVo, List<SubcategoryBean>> {

    @Throws(Exception::class)
    override fun apply(t: FrBoBuTing003RespVo): List<SubcategoryBean> {
        // When getTabs returns null the result is an empty list rather than null, so the Single
        // still emits a list.
        return t.getTabs()?.let { it.toSubcategoryList() } ?: emptyList<SubcategoryBean>()
    }
}
