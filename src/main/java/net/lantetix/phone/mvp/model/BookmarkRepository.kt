/*
 * Reads and writes news, video and subcategory bookmarks through the database's three bookmark
 * DAOs, and every call returns an RxJava Single. The isLegacy flag picks between rows with no
 * favorite state and favorited rows. Favorited reads and single-item lookups pass through
 * requireLogin, which swaps in an error when the member service is not logged in. Inserts, saves,
 * updates and deletes go straight to the DAOs with no login check. Single-item lookups map the
 * entity to its bean only after the login gate.
 */
package net.lantetix.phone.mvp.model

import io.reactivex.Single
import net.lantetix.phone.database.EtDataBase
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.database.bookmark.toMemberXBookmarkNewsBean
import net.lantetix.phone.database.bookmark.toSubcategoryBean
import net.lantetix.phone.database.bookmark.toVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController

class BookmarkRepository(logTag: String,
                         private val database: EtDataBase = ProviderRegistry.dataBase,
                         private val memberXService: IEtMemberX = ProviderRegistry.memberX) : BaseModel(logTag), BookmarkModel {

    /**
     * When isLegacy is true, unfavorited rows are read with no login needed; when false, favorited
     * rows are read only if logged in. The video and subcategory reads below follow the same
     * pattern.
     */
    override fun getAllLocalNewsBookmarks(isLegacy: Boolean): Single<List<NewsBookmarkEntity>> {
        return if (isLegacy) database.newsBookmarkDao().queryAllUnfavorited() else requireLogin(database.newsBookmarkDao().queryAllFavorited())
    }

    override fun getAllLocalVideoBookmarks(isLegacy: Boolean): Single<List<VideoBookmarkEntity>> {
        return if (isLegacy) database.videoBookmarkDao().queryAllUnfavorited() else requireLogin(database.videoBookmarkDao().queryAllFavorited())
    }

    override fun getAllLocalSubcategoryBookmarks(isLegacy: Boolean): Single<List<SubcategoryBookmarkEntity>> {
        return if (isLegacy) database.subcategoryBookmarkDao().queryAllUnfavorited() else requireLogin(database.subcategoryBookmarkDao().queryAllFavorited())
    }

    override fun insertNewsBookmark(entity: NewsBookmarkEntity): Single<NewsBookmarkEntity> {
        return database.newsBookmarkDao().insert(entity)
    }

    /**
     * Logs, then bulk-inserts the list; the Single emits whatever the DAO's insertAll returns.
     */
    override fun saveNewsBookmarks(entities: List<NewsBookmarkEntity>): Single<List<NewsBookmarkEntity>> {
        logger.info("[insertOrUpdateNewsList]")
        return database.newsBookmarkDao().insertAll(entities)
    }

    override fun insertVideoBookmark(entity: VideoBookmarkEntity): Single<VideoBookmarkEntity> {
        return database.videoBookmarkDao().insert(entity)
    }

    override fun saveVideoBookmarks(entities: List<VideoBookmarkEntity>): Single<List<VideoBookmarkEntity>> {
        return database.videoBookmarkDao().insertAll(entities)
    }

    override fun insertSubcategoryBookmark(entity: SubcategoryBookmarkEntity): Single<SubcategoryBookmarkEntity> {
        return database.subcategoryBookmarkDao().insert(entity)
    }

    override fun saveSubcategoryBookmarks(entities: List<SubcategoryBookmarkEntity>): Single<List<SubcategoryBookmarkEntity>> {
        return database.subcategoryBookmarkDao().insertAll(entities)
    }

    /**
     * The campaign string picks the table. For example, bookmarkVideoCampaign with ids [5, 9]
     * deletes the video rows with those favorite ids. An unrecognised campaign touches no table
     * and emits 0.
     */
    override fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>): Single<Int> {
        return if (campaign == EtAppController.bookmarkNewsCampaign)
            database.newsBookmarkDao().deleteByFavoriteIds(favoriteIdList)
        else if (campaign == EtAppController.bookmarkVideoCampaign)
            database.videoBookmarkDao().deleteByFavoriteIds(favoriteIdList)
        else if (campaign == EtAppController.bookmarkSubcategoryCampaign)
            database.subcategoryBookmarkDao().deleteByFavoriteIds(favoriteIdList)
        else Single.just(0)
    }

    /**
     * isLegacy selects deleting the unfavorited rows or the favorited rows; unlike the favorited
     * reads, this is not gated on login.
     */
    override fun deleteAllLocalNewsBookmarks(isLegacy: Boolean): Single<Int> {
        logger.info("[deleteAllLocalNewsData] isLegacy: $isLegacy")
        return if (isLegacy) database.newsBookmarkDao().deleteUnfavorited() else database.newsBookmarkDao().deleteFavorited()
    }

    override fun deleteAllLocalVideoBookmarks(isLegacy: Boolean): Single<Int> {
        return if (isLegacy) database.videoBookmarkDao().deleteUnfavorited() else database.videoBookmarkDao().deleteFavorited()
    }

    override fun deleteAllLocalSubcategoryBookmarks(isLegacy: Boolean): Single<Int> {
        return if (isLegacy) database.subcategoryBookmarkDao().deleteUnfavorited() else database.subcategoryBookmarkDao().deleteFavorited()
    }

    /**
     * Changes the stored video update time of the subcategory bookmark with that favorite id and
     * emits the DAO's Int result.
     */
    override fun updateSubcategoryVideoUpdateTime(favoriteId: Long, videoUpdateTime: Long): Single<Int> {
        return database.subcategoryBookmarkDao().updateVideoUpdateTime(favoriteId, videoUpdateTime)
    }

    /**
     * A login failure skips the map and reaches the subscriber as the IllegalStateException; on
     * success the entity becomes a MemberXBookmarkNewsBean.
     */
    override fun getNewsBookmark(id: Long, type: Short): Single<MemberXBookmarkNewsBean> {
        return requireLogin(database.newsBookmarkDao().queryByIdAndType(id, type)).map { it.toMemberXBookmarkNewsBean() }
    }

    override fun getVideoBookmark(id: Long): Single<MemberXBookmarkVideoBean> {
        return requireLogin(database.videoBookmarkDao().queryById(id)).map { it.toVideoBean() }
    }

    override fun getSubcategoryBookmark(id: Long): Single<MemberXBookmarkSubcategoryBean> {
        return requireLogin(database.subcategoryBookmarkDao().queryById(id)).map { it.toSubcategoryBean() }
    }

    /**
     * Login state is read once, when this method runs, not when the result is subscribed. If not
     * logged in, the returned Single never subscribes to source, so no query runs and the
     * subscriber gets IllegalStateException.
     */
    private fun <T : Any?> requireLogin(source: Single<T>): Single<T> {
        var result: Single<T> = source
        if (!memberXService.isLoggedIn) {
            result = Single.error<T>(IllegalStateException("[BookmarkRepository] Not login!!"))
        }
        return result
    }
}
