/*
 * Declares the local bookmark operations as RxJava Singles, so results and errors reach callers
 * only when they subscribe. Lookups return the bean types from the data package, while list, save
 * and insert calls work on the database entity types. The subcategory update and the type-keyed
 * delete are the only operations that are not grouped per kind.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean

/**
 * Covers three bookmark kinds: news, video and subcategory. Each kind has delete-all, list, single
 * lookup, bulk save and single insert operations.
 */
interface BookmarkModel {

    fun deleteAllLocalNewsBookmarks(isLegacy: Boolean): io.reactivex.Single<Int>

    fun getAllLocalNewsBookmarks(isLegacy: Boolean): io.reactivex.Single<List<NewsBookmarkEntity>>

    /**
     * A news bookmark is looked up by cmsId together with source, so the same cmsId under another
     * source is a different key.
     */
    fun getNewsBookmark(cmsId: Long, source: Short): io.reactivex.Single<MemberXBookmarkNewsBean>

    /**
     * Bulk save takes a list of entities and emits a list of the same entity type, unlike the
     * single lookups, which emit beans.
     */
    fun saveNewsBookmarks(data: List<NewsBookmarkEntity>): io.reactivex.Single<List<NewsBookmarkEntity>>

    fun insertNewsBookmark(entity: NewsBookmarkEntity): io.reactivex.Single<NewsBookmarkEntity>

    fun deleteAllLocalVideoBookmarks(isLegacy: Boolean): io.reactivex.Single<Int>

    fun getAllLocalVideoBookmarks(isLegacy: Boolean): io.reactivex.Single<List<VideoBookmarkEntity>>

    /**
     * Video and subcategory lookups take a single id, unlike the news lookup.
     */
    fun getVideoBookmark(videoId: Long): io.reactivex.Single<MemberXBookmarkVideoBean>

    fun saveVideoBookmarks(data: List<VideoBookmarkEntity>): io.reactivex.Single<List<VideoBookmarkEntity>>

    fun insertVideoBookmark(entity: VideoBookmarkEntity): io.reactivex.Single<VideoBookmarkEntity>

    fun deleteAllLocalSubcategoryBookmarks(isLegacy: Boolean): io.reactivex.Single<Int>

    fun getAllLocalSubcategoryBookmarks(isLegacy: Boolean): io.reactivex.Single<List<SubcategoryBookmarkEntity>>

    fun getSubcategoryBookmark(subcatId: Long): io.reactivex.Single<MemberXBookmarkSubcategoryBean>

    fun saveSubcategoryBookmarks(data: List<SubcategoryBookmarkEntity>): io.reactivex.Single<List<SubcategoryBookmarkEntity>>

    fun insertSubcategoryBookmark(entity: SubcategoryBookmarkEntity): io.reactivex.Single<SubcategoryBookmarkEntity>

    /**
     * Sets video_update_time on the subcategory bookmarks with the given favorite id.
     */
    fun updateSubcategoryVideoUpdateTime(favoriteId: Long, videoUpdateTime: Long): io.reactivex.Single<Int>

    /**
     * Unlike the per-kind methods, this one picks the bookmark kind by a string type, and the sns
     * list names the bookmarks to remove; the Single emits an Int.
     */
    fun deleteBookmarks(type: String, sns: List<Long>): io.reactivex.Single<Int>

}
