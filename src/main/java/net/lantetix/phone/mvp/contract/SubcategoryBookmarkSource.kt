package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo

interface SubcategoryBookmarkSource {

    val bookmark: p<VideoChannelCategoryBean>

    fun loadSubcategories(): p<List<SubcategoryBean>>

    fun loadBookmarkList(): p<List<VideoChannelCategoryBean>>

    /**
     * Returns the same element type as loadBookmarkList, limited by name to subcategory bookmarks.
     */
    fun loadSubcategoryBookmarkList(): p<List<VideoChannelCategoryBean>>

    fun addSubcategoryBookmark(subcategory: SubcategoryBean): p<MemberXBookmarkSubcategoryBean>

    /**
     * Removal takes only an id, while adding takes the whole subcategory bean.
     */
    fun removeSubcategoryBookmark(id: Long): p<MemberXBaseRespVo>
}
