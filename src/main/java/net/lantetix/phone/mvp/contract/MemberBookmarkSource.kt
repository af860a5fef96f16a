package net.lantetix.phone.mvp.contract

import io.reactivex.Single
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
 * Single, not a plain value.
 */
interface MemberBookmarkSource {

    /**
     * Loads a list of news bookmarks.
     */
    fun loadNewsBookmarks(dump: Boolean): Single<List<MemberXBookmarkNewsBean>>

    /**
     * Loads a list of subcategory bookmarks.
     */
    fun loadSubcategoryBookmarks(dump: Boolean): Single<List<MemberXBookmarkSubcategoryBean>>

    /**
     * Loads a list of video bookmarks.
     */
    fun loadVideoBookmarks(dump: Boolean): Single<List<MemberXBookmarkVideoBean>>

    /**
     * Returns news bookmark entities from the bookmark database package.
     */
    fun loadLocalNewsBookmarks(): Single<List<NewsBookmarkEntity>>

    /**
     * Returns subcategory bookmark entities.
     */
    fun loadLocalSubcategoryBookmarks(): Single<List<SubcategoryBookmarkEntity>>

    /**
     * Returns video bookmark entities.
     */
    fun loadLocalVideoBookmarks(): Single<List<VideoBookmarkEntity>>

    /**
     * Deletes the local bookmarks that have a favorite id and returns how many were deleted.
     */
    fun deleteAllFavoritedBookmarks(): Single<Int>

    /**
     * A news bookmark is looked up by both its id and its type.
     */
    fun getNewsBookmark(id: Long, type: Short): Single<MemberXBookmarkNewsBean>

    /**
     * Returns the stored subcategory bookmark, or adds it on the server when none is found.
     */
    fun addSubcategoryBookmark(subcategoryId: Long, videoUpdateTime: Long, bookmarkTime: Long):
            Single<MemberXBookmarkSubcategoryBean>

    fun getSubcategory(id: Long): Single<MemberXBookmarkSubcategoryBean>

    /**
     * Retrieves a single video bookmark.
     *
     * @param id The id of the video.
     */
    fun getVideoBookmark(id: Long): Single<MemberXBookmarkVideoBean>

    /**
     * Adds a news bookmark.
     *
     * @param newsItem The bookmarked news.
     */
    fun addNewsBookmark(newsItem: NewsItemBean, bookmarkTime: Long): Single<MemberXBookmarkNewsBean>

    /**
     * Adds a video bookmark.
     *
     * @param video The bookmarked video.
     */
    fun addVideoBookmark(video: VideoBean, bookmarkTime: Long): Single<MemberXBookmarkVideoBean>

    /**
     * Updates a subcategory bookmark's first-video time on the server, then in the database.
     */
    fun updateSubcategoryFirstVideoTime(favoriteId: Long, firstVideoTime: Long): Single<MemberXBaseRespVo>

    fun deleteBookmark(campaign: String, favoriteId: Long): Single<MemberXBaseRespVo>

    /**
     * Takes one category and a list of ids, and returns a single response.
     */
    fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>): Single<MemberXBaseRespVo>

}
