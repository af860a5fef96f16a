/*
 * Declares subcategory bookmark operations: reads return VideoChannelCategoryBean or
 * SubcategoryBean through Singles, and adding takes a whole SubcategoryBean while removing takes
 * only a Long id and returns the base response.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo

interface SubcategoryBookmarkSource {

    fun getBookmark(): Single<VideoChannelCategoryBean>

    fun loadSubcategories(): Single<List<SubcategoryBean>>

    fun loadBookmarkList(): Single<List<VideoChannelCategoryBean>>

    /**
     * Returns the same element type as loadBookmarkList.
     */
    fun loadSubcategoryBookmarkList(): Single<List<VideoChannelCategoryBean>>

    fun addSubcategoryBookmark(subcategory: SubcategoryBean): Single<MemberXBookmarkSubcategoryBean>

    fun removeSubcategoryBookmark(id: Long): Single<MemberXBaseRespVo>
}
