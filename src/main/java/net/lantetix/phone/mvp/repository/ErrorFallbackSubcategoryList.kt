/*
 * An RxJava error handler that turns any Throwable into an empty SubcategoryBean list, so the
 * stream succeeds instead of failing.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.SubcategoryBean

internal object ErrorFallbackSubcategoryList: Function<Throwable, List<SubcategoryBean>> {

    override fun apply(it: Throwable): List<SubcategoryBean> {

        return emptyList()
    }

}
