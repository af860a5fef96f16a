/*
 * Wraps a subcategory bean as a no-argument function that, when invoked, sets its favorite id to
 * zero.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import net.lantetix.phone.mvp.data.bean.SubcategoryBean

internal class ClearFavoriteAction(private val subcategoryBean: SubcategoryBean) : () -> Unit {

    override fun invoke() {
        subcategoryBean.favoriteId = 0L
    }
}
