package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.mvp.data.bean.MemberXAddBookmarkBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoListBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo

/**
 * Every call returns a Single, and none takes a callback.
 */
interface BookmarkApi {

    fun getNewsBookmarks(updateCache: Boolean): io.reactivex.Single<MemberXBookmarkNewsListBean>

    fun uploadNewsBookmarks(bookmarks: List<NewsBookmarkEntity>): io.reactivex.Single<MemberXBaseRespVo>

    fun getVideoBookmarks(updateCache: Boolean): io.reactivex.Single<MemberXBookmarkVideoListBean>

    fun uploadVideoBookmarks(bookmarks: List<VideoBookmarkEntity>): io.reactivex.Single<MemberXBaseRespVo>

    fun getSubcategoryBookmarks(updateCache: Boolean): io.reactivex.Single<MemberXBookmarkSubcategoryListBean>

    fun uploadSubcategoryBookmarks(bookmarks: List<SubcategoryBookmarkEntity>): io.reactivex.Single<MemberXBaseRespVo>

    fun addNewsBookmark(newsItemBean: NewsItemBean, bookmarkTime: Long): io.reactivex.Single<MemberXAddBookmarkBean>

    fun addVideoBookmark(videoBean: VideoBean, bookmarkTime: Long): io.reactivex.Single<MemberXAddBookmarkBean>

    fun updateSubcategoryFirstVideoTime(favoriteId: Long, firstVideoTime: Long): io.reactivex.Single<MemberXBaseRespVo>

    /**
     * The campaign only picks the log tag. The ids are sent as one
     * list.
     */
    fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>): io.reactivex.Single<MemberXBaseRespVo>

    /**
     * The subcategory is given by id and first-video time, not a bean. The result type is the same
     * MemberXAddBookmarkBean that addNewsBookmark and addVideoBookmark return.
     */
    fun addSubcategoryBookmark(subcategoryId: Long, firstVideoTime: Long, bookmarkTime: Long): io.reactivex.Single<MemberXAddBookmarkBean>
}
