package net.lantetix.phone.mvp.model

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean

/**
 * Covers three bookmark kinds: news, video and subcategory. Each kind has count, list, single
 * lookup, bulk save and single insert operations.
 */
interface BookmarkRepository2 {

    fun countNewsBookmarks(cached: Boolean): io.c.p<Int>

    fun getNewsBookmarks(cached: Boolean): io.c.p<List<NewsBookmarkEntity>>

    /**
     * A news bookmark is keyed by cmsId together with source, while video and subcategory
     * bookmarks use a single id.
     */
    fun getNewsBookmark(cmsId: Long, source: Short): io.c.p<MemberXBookmarkNewsBean>

    fun saveNewsBookmarks(data: List<NewsBookmarkEntity>): io.c.p<List<NewsBookmarkEntity>>

    fun insertNewsBookmark(entity: NewsBookmarkEntity): io.c.p<NewsBookmarkEntity>

    fun countVideoBookmarks(cached: Boolean): io.c.p<Int>

    fun getVideoBookmarks(cached: Boolean): io.c.p<List<VideoBookmarkEntity>>

    fun getVideoBookmark(videoId: Long): io.c.p<MemberXBookmarkVideoBean>

    fun saveVideoBookmarks(data: List<VideoBookmarkEntity>): io.c.p<List<VideoBookmarkEntity>>

    fun insertVideoBookmark(entity: VideoBookmarkEntity): io.c.p<VideoBookmarkEntity>

    fun countSubcategoryBookmarks(cached: Boolean): io.c.p<Int>

    fun getSubcategoryBookmarks(cached: Boolean): io.c.p<List<SubcategoryBookmarkEntity>>

    fun getSubcategoryBookmark(subcatId: Long): io.c.p<MemberXBookmarkSubcategoryBean>

    fun saveSubcategoryBookmarks(data: List<SubcategoryBookmarkEntity>): io.c.p<List<SubcategoryBookmarkEntity>>

    fun insertSubcategoryBookmark(entity: SubcategoryBookmarkEntity): io.c.p<SubcategoryBookmarkEntity>

    /**
     * Counts by cmsId together with websiteId rather than by bookmark kind.
     */
    fun countBookmarks(cmsId: Long, websiteId: Long): io.c.p<Int>

    /**
     * Deletes across kinds selected by the type string rather than through a separate method per
     * kind.
     */
    fun deleteBookmarks(type: String, sns: List<Long>): io.c.p<Int>

}
