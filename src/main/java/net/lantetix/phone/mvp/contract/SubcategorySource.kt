package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface SubcategorySource {

    /**
     * Mutable, unlike isSelected, which callers can only read.
     */
    var isExpanded: Boolean

    val isSelected: Boolean

    fun loadSubcategoryList(): p<List<SubcategoryBean>>

    /**
     * Takes the id as a String and may return null.
     */
    fun getSubcategoryByName(subcategoryId: String): SubcategoryBean?

    fun loadSubcategoryItems(subcategoryId: Int, subcategoryName: String): p<List<AdapterDataItem>>

    /**
     * The id here is a Long, while loadSubcategoryItems takes an Int.
     */
    fun loadSubcategoryVideo(subcategoryId: Long): p<VideoBean>

}
