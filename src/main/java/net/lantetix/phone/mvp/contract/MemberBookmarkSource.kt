package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo

/**
 * Bookmark operations for news, subcategory and video bookmarks. Every query and change returns a
 * p, not a plain value.
 */
interface MemberBookmarkSource {

    /**
     * Loads a list of news bookmarks.
     */
    fun loadNewsBookmarks(dump: Boolean): p<List<MemberXBookmarkNewsBean>>

    /**
     * Loads a list of subcategory bookmarks.
     */
    fun loadSubcategoryBookmarks(dump: Boolean): p<List<MemberXBookmarkSubcategoryBean>>

    /**
     * Loads a list of video bookmarks.
     */
    fun loadVideoBookmarks(dump: Boolean): p<List<MemberXBookmarkVideoBean>>

    /**
     * Returns news bookmark entities from the bookmark database package.
     */
    fun loadAllBookmarks(): p<List<NewsBookmarkEntity>>

    /**
     * Returns subcategory bookmark entities, not news items.
     */
    fun loadOfflineNews(): p<List<SubcategoryBookmarkEntity>>

    /**
     * Returns video bookmark entities.
     */
    fun loadOfflineBookmarks(): p<List<VideoBookmarkEntity>>

    /**
     * Retrieves the number of existing bookmarks.
     */
    fun countBookmarks(): p<Int>

    /**
     * A news bookmark is looked up by both its id and its type.
     */
    fun getNewsBookmark(id: Long, type: Short): p<MemberXBookmarkNewsBean>

    /**
     * A subcategory bookmark is identified by category, subcategory and timestamp together.
     */
    fun getSubcategoryBookmark(categoryId: Long, subcategoryId: Long, timestamp: Long):
            p<MemberXBookmarkSubcategoryBean>

    fun getSubcategory(id: Long): p<MemberXBookmarkSubcategoryBean>

    /**
     * Retrieves a single video bookmark.
     *
     * @param id The id of the video.
     */
    fun getVideoBookmark(id: Long): p<MemberXBookmarkVideoBean>

    /**
     * Adds a news bookmark.
     *
     * @param newsItem The bookmarked news.
     */
    fun addNewsBookmark(newsItem: NewsItemBean, bookmarkTime: Long): p<MemberXBookmarkNewsBean>

    /**
     * Adds a video bookmark.
     *
     * @param video The bookmarked video.
     */
    fun addVideoBookmark(video: VideoBean, bookmarkTime: Long): p<MemberXBookmarkVideoBean>

    /**
     * Removal takes a type id plus the bookmark time.
     */
    fun removeBookmark(typeId: Long, bookmarkTime: Long): p<MemberXBaseRespVo>

    fun syncBookmark(type: String, id: Long): p<MemberXBaseRespVo>

    /**
     * Takes one category and a list of ids, and returns a single response.
     */
    fun syncBookmarks(category: String, ids: List<Long>): p<MemberXBaseRespVo>

}
