/*
 * Keeps news, video and subcategory bookmarks in step between a remote bookmark API
 * (bookmarkApiModel) and a local bookmark store (bookmarkModel). The refresh methods clear local
 * rows while fetching the server list, then save that list and return it as beans. The load
 * methods first upload local rows read with the flag set to true, delete those rows, and then
 * refresh. Adds check the local store first and only call the server when the lookup fails.
 * Deletes and updates go to the server first and touch the local store only after it succeeds.
 * Every subcategory path except deleteAllFavoritedBookmarks is gated by a capability check and
 * otherwise returns an empty list or a placeholder bean.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.database.bookmark.toSubcategoryBean
import net.lantetix.phone.database.bookmark.toMemberXBookmarkNewsBean
import net.lantetix.phone.database.bookmark.toVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoListBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.toBookmarkNewsEntity
import net.lantetix.phone.mvp.data.bean.toBookmarkSubcategoryEntity
import net.lantetix.phone.mvp.data.bean.toBookmarkVideoEntity
import net.lantetix.phone.mvp.data.bean.toNewsItemEntity
import net.lantetix.phone.mvp.data.bean.toVideoEntity
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.model.BookmarkModel
import net.lantetix.phone.mvp.model.BookmarkRepository
import net.lantetix.phone.mvp.model.api.BookmarkApi
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.Logger

/**
 * Keeps the local news, video and subcategory bookmarks in sync with the member bookmark API.
 */
class BookmarkPresenter(
    logTag: String,
    private val bookmarkApiModel: BookmarkApi = MemberBookmarkApi(logTag),
    private val bookmarkModel: BookmarkModel = BookmarkRepository(logTag)
) : BaseRepository(logTag), MemberBookmarkSource {
    // Subcategory bookmarks are only handled when the server supports them.
    private val supportedGetAllSubcategoriesLazy = lazy { EtAppController.hasCampaignApi(ProviderRegistry.appData) }

    /**
     * Fixed placeholder with zero ids. Its converted bean is returned when subcategories are
     * unsupported, so callers get a value instead of an error.
     */
    private val defaultEntity = SubcategoryBookmarkEntity(0L, "", "", "", "", 0L, 0L, "", 0L, 0L)

    /**
     * Evaluated once, on first access, because the value comes from a lazy delegate; later changes
     * to the app data are not seen by this instance.
     */
    private val isSupportedGetAllSubcategories: Boolean
        get() = supportedGetAllSubcategoriesLazy.value


    /**
     * Runs the local wipe and the server fetch in parallel on the io scheduler. A failed wipe is
     * turned into 0 so it cannot block the refresh. A failed fetch fails the whole Single, even if
     * the wipe has already run. Only the server list from zip goes on: it is saved, and the list
     * returned by the save is mapped to beans.
     */
    fun refreshNewsBookmarks(refresh: Boolean): Single<List<MemberXBookmarkNewsBean>> {
        return Single.zip(
            bookmarkModel.deleteAllLocalNewsBookmarks(false).onErrorReturn { 0 }.subscribeOn(Schedulers.io()),
            bookmarkApiModel.getNewsBookmarks(refresh).subscribeOn(Schedulers.io()),
            BiFunction { _: Int, beans: MemberXBookmarkNewsListBean -> beans }
        ).flatMap { data ->
            bookmarkModel.saveNewsBookmarks(data.data.map {
                it.toBookmarkNewsEntity()
            })
        }.map { list ->
            list.map { it.toMemberXBookmarkNewsBean() }
        }
    }

    /**
     * Same wipe, fetch, save and map pipeline as refreshNewsBookmarks, applied to video bookmarks.
     */
    fun refreshVideoBookmarks(refresh: Boolean): Single<List<MemberXBookmarkVideoBean>> {
        return Single.zip(
            bookmarkModel.deleteAllLocalVideoBookmarks(false).onErrorReturn { 0 }.subscribeOn(Schedulers.io()),
            bookmarkApiModel.getVideoBookmarks(refresh).subscribeOn(Schedulers.io()),
            BiFunction { _: Int, beans: MemberXBookmarkVideoListBean -> beans }
        ).flatMap { data ->
            bookmarkModel.saveVideoBookmarks(data.data.map { it.toBookmarkVideoEntity() })
        }.map { list ->
            list.map { it.toVideoBean() }
        }
    }

    /**
     * With subcategory support off, no local or server call is made and an empty list is returned.
     */
    fun refreshSubcategoryBookmarks(refresh: Boolean): Single<List<MemberXBookmarkSubcategoryBean>> {
        return if (isSupportedGetAllSubcategories) {
            Single.zip(
                bookmarkModel.deleteAllLocalSubcategoryBookmarks(false).onErrorReturn { 0 }.subscribeOn(Schedulers.io()),
                bookmarkApiModel.getSubcategoryBookmarks(refresh).subscribeOn(Schedulers.io()),
                BiFunction { _: Int, beans: MemberXBookmarkSubcategoryListBean -> beans }
            ).flatMap { data ->
                bookmarkModel.saveSubcategoryBookmarks(data.data.map { it.toBookmarkSubcategoryEntity() })
            }.map { list ->
                list.map { it.toSubcategoryBean() }
            }
        } else {
            return Single.just(emptyList())
        }
    }

    /**
     * Reads with the flag false and makes no server call.
     */
    override fun loadLocalNewsBookmarks(): Single<List<NewsBookmarkEntity>> {
        return bookmarkModel.getAllLocalNewsBookmarks(false)
    }

    override fun loadLocalVideoBookmarks(): Single<List<VideoBookmarkEntity>> {
        return bookmarkModel.getAllLocalVideoBookmarks(false)
    }

    /**
     * Returns an empty list when subcategories are unsupported, matching
     * refreshSubcategoryBookmarks.
     */
    override fun loadLocalSubcategoryBookmarks(): Single<List<SubcategoryBookmarkEntity>> {
        return if (isSupportedGetAllSubcategories) {
            bookmarkModel.getAllLocalSubcategoryBookmarks(false)
        } else {
            Single.just(emptyList())
        }
    }

    /**
     * The server is called first, and the favoriteId it returns is stored in the local entity. A
     * local row is written only after the server succeeds. If the insert fails, the Single errors
     * even though the server already holds the bookmark.
     */
    fun addNewsBookmarkOnServer(
        bean: NewsItemBean,
        bookmarkTime: Long
    ): Single<MemberXBookmarkNewsBean> {
        return bookmarkApiModel.addNewsBookmark(bean, bookmarkTime).flatMap {
            bookmarkModel.insertNewsBookmark(bean.toNewsItemEntity(it.favoriteId, bookmarkTime)).map { it.toMemberXBookmarkNewsBean() }
        }
    }

    override fun addNewsBookmark(
        bean: NewsItemBean,
        bookmarkTime: Long
    ): Single<MemberXBookmarkNewsBean> {
        // Any error from the local lookup leads to a server add. A successful lookup returns the
        // stored bookmark and the server is not contacted, so calling this twice for the same id
        // and type adds at most once while the row exists.
        return bookmarkModel.getNewsBookmark(bean.id, bean.type)
            .onErrorResumeNext {
                addNewsBookmarkOnServer(bean, bookmarkTime)
            }
    }

    fun addVideoBookmarkOnServer(
        bean: VideoBean,
        bookmarkTime: Long
    ): Single<MemberXBookmarkVideoBean> {
        return bookmarkApiModel.addVideoBookmark(bean, bookmarkTime).flatMap {
            bookmarkModel.insertVideoBookmark(bean.toVideoEntity(it.favoriteId, bookmarkTime)).map { it.toVideoBean() }
        }
    }

    override fun addVideoBookmark(
        bean: VideoBean,
        bookmarkTime: Long
    ): Single<MemberXBookmarkVideoBean> {
        // Uses the local lookup in getVideoBookmark. Any error from it falls through to the server
        // add, just as for news.
        return getVideoBookmark(bean.id).onErrorResumeNext {
            addVideoBookmarkOnServer(bean, bookmarkTime)
        }
    }

    /**
     * Without subcategory support this returns the placeholder bean and neither the server nor the
     * store is touched.
     */
    fun addSubcategoryBookmarkOnServer(
        subcategoryId: Long,
        videoUpdateTime: Long,
        bookmarkTime: Long
    ): Single<MemberXBookmarkSubcategoryBean> {
        return if (isSupportedGetAllSubcategories) {
            bookmarkApiModel.addSubcategoryBookmark(subcategoryId, videoUpdateTime, bookmarkTime)
                .flatMap {
                    // Only subcategoryId, videoUpdateTime, bookmarkTime and the server's
                    // favoriteId come from real data. The string fields are blank and one numeric
                    // field is 0 until a later refresh replaces the row.
                    val entity = SubcategoryBookmarkEntity(
                        subcategoryId, "", "", "", "",
                        0, videoUpdateTime, "", bookmarkTime, it.favoriteId
                    )
                    bookmarkModel.insertSubcategoryBookmark(entity).map { it.toSubcategoryBean() }
                }
        } else {
            Single.just(defaultEntity.toSubcategoryBean())
        }
    }

    override fun addSubcategoryBookmark(
        subcategoryId: Long,
        videoUpdateTime: Long,
        bookmarkTime: Long
    ): Single<MemberXBookmarkSubcategoryBean> {
        // Gated twice, here and inside getSubcategory, so an unsupported server always yields the
        // placeholder bean.
        return if (isSupportedGetAllSubcategories) {
            getSubcategory(subcategoryId).onErrorResumeNext {
                addSubcategoryBookmarkOnServer(subcategoryId, videoUpdateTime, bookmarkTime)
            }
        } else {
            Single.just(defaultEntity.toSubcategoryBean())
        }
    }

    override fun deleteBookmark(campaign: String, favoriteId: Long): Single<MemberXBaseRespVo> {
        // Wraps the single id in a one-element list so both deletions share one path.
        return deleteBookmarks(campaign, listOf(favoriteId))
    }

    override fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>): Single<MemberXBaseRespVo> {
        // The local delete runs only after the server delete succeeds. The server response is
        // passed through and the local result is discarded.
        return bookmarkApiModel.deleteBookmarks(campaign, favoriteIdList)
            .flatMap { bookmarkModel.deleteBookmarks(campaign, favoriteIdList).map { _ -> it } }
    }

    /**
     * Only clears the local store and makes no server call. The three deletes run on the io
     * scheduler and their counts are summed; for example, 3 news, 2 video and 1 subcategory rows
     * give 6. Subcategory rows are cleared whether or not subcategories are supported. An error in
     * any delete fails the result.
     */
    override fun deleteAllFavoritedBookmarks(): Single<Int> {
        return Single.zip(
            bookmarkModel.deleteAllLocalNewsBookmarks(false).subscribeOn(Schedulers.io()),
            bookmarkModel.deleteAllLocalVideoBookmarks(false).subscribeOn(Schedulers.io()),
            BiFunction { news: Int, videos: Int -> news + videos }
        ).zipWith(
            bookmarkModel.deleteAllLocalSubcategoryBookmarks(false).subscribeOn(Schedulers.io()),
            BiFunction { newsAndVideos: Int, subcategory: Int -> newsAndVideos + subcategory }
        )
    }

    override fun updateSubcategoryFirstVideoTime(favoriteId: Long, firstVideoTime: Long): Single<MemberXBaseRespVo> {
        // The local videoUpdateTime is changed only after the server accepts the new time, and the
        // caller receives the server response.
        return bookmarkApiModel.updateSubcategoryFirstVideoTime(favoriteId, firstVideoTime).flatMap {
            bookmarkModel.updateSubcategoryVideoUpdateTime(favoriteId, firstVideoTime).map { _ -> it }
        }
    }

    override fun loadNewsBookmarks(refresh: Boolean): Single<List<MemberXBookmarkNewsBean>> {
        logger.debug("[syncNewsWithServer]")
        // Rows read with the flag true are uploaded and then deleted with the same flag. Any error
        // in this phase becomes an empty response, so refreshNewsBookmarks always runs afterward
        // and its result is what the caller receives.
        return bookmarkModel.getAllLocalNewsBookmarks(true)
            .flatMap {
                // No local rows means nothing to upload, so the server upload is skipped.
                if (it.isEmpty()) {
                    Single.just(MemberXBaseRespVo())
                } else {
                    bookmarkApiModel.uploadNewsBookmarks(it).flatMap { bookmarkModel.deleteAllLocalNewsBookmarks(true) }
                }
            }
            .onErrorReturn { MemberXBaseRespVo() }
            .flatMap { refreshNewsBookmarks(refresh) }
    }

    override fun loadVideoBookmarks(refresh: Boolean): Single<List<MemberXBookmarkVideoBean>> {
        Logger.logDebug("[syncVideoWithServer]")
        // Same upload-then-refresh sequence as loadNewsBookmarks, for video bookmarks. An upload
        // error does not stop the refresh.
        return bookmarkModel.getAllLocalVideoBookmarks(true)
            .flatMap {
                if (it.isEmpty()) {
                    Single.just(MemberXBaseRespVo())
                } else {
                    bookmarkApiModel.uploadVideoBookmarks(it).flatMap { bookmarkModel.deleteAllLocalVideoBookmarks(true) }
                }
            }
            .onErrorReturn { MemberXBaseRespVo() }
            .flatMap { refreshVideoBookmarks(refresh) }
    }

    override fun loadSubcategoryBookmarks(refresh: Boolean): Single<List<MemberXBookmarkSubcategoryBean>> {
        Logger.logDebug("[syncSubcategoryWithServer]")
        // When subcategories are unsupported, the upload and the refresh are both skipped and an
        // empty list is returned.
        return if (isSupportedGetAllSubcategories) {
            bookmarkModel.getAllLocalSubcategoryBookmarks(true)
                .flatMap {
                    if (it.isEmpty()) {
                        Single.just(MemberXBaseRespVo())
                    } else {
                        bookmarkApiModel.uploadSubcategoryBookmarks(it).flatMap { bookmarkModel.deleteAllLocalSubcategoryBookmarks(true) }
                    }
                }
                .onErrorReturn { MemberXBaseRespVo() }
                .flatMap { refreshSubcategoryBookmarks(refresh) }
        } else {
            Single.just(emptyList())
        }
    }

    /**
     * Reads only the local store. addNewsBookmark relies on it failing to trigger the server add.
     */
    override fun getNewsBookmark(id: Long, type: Short): Single<MemberXBookmarkNewsBean> {
        return bookmarkModel.getNewsBookmark(id, type)
    }

    /**
     * Local-only lookup; addVideoBookmark treats any error from it as a cue to add on the server.
     */
    override fun getVideoBookmark(id: Long): Single<MemberXBookmarkVideoBean> {
        return bookmarkModel.getVideoBookmark(id)
    }

    /**
     * Returns the placeholder bean when unsupported. That value is not an error, so
     * addSubcategoryBookmark's fallback would not fire.
     */
    override fun getSubcategory(id: Long): Single<MemberXBookmarkSubcategoryBean> {
        return if (isSupportedGetAllSubcategories) {
            bookmarkModel.getSubcategoryBookmark(id)
        } else {
            Single.just(defaultEntity.toSubcategoryBean())
        }
    }
}
