/*
 * Declares subcategory state and loading: the expanded and selected flags are read synchronously,
 * only expanded can be set, and lists, items and videos load through Singles.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface SubcategorySource {

    fun isExpanded(): Boolean

    fun setExpanded(expand: Boolean)

    fun isSelected(): Boolean

    fun loadSubcategoryList(): Single<List<SubcategoryBean>>

    /**
     * Takes the name as a String and may return null.
     */
    fun getSubcategoryByName(name: String): SubcategoryBean?

    fun loadSubcategoryItems(subcategoryId: Int, url: String): Single<List<AdapterDataItem>>

    /**
     * Takes a Long id, while loadSubcategoryItems takes an Int.
     */
    fun loadSubcategoryVideo(subcategoryId: Long): Single<VideoBean>

}
