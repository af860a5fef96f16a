package net.lantetix.phone.database.dao

import io.reactivex.Single
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity

/**
 * Data access object (DAO) of [NewsBookmarkEntity]s.
 */
abstract class FavoriteDao : BaseDao<NewsBookmarkEntity>() {
    /**
     * Find the [NewsBookmarkEntity] with the given [id] and [type].
     */
    abstract fun queryByIdAndType(
            id: Long,
            type: Short): Single<NewsBookmarkEntity>

    /**
     * Delete the [NewsBookmarkEntity]s that have a favorite id (favorite_id != 0) and return how many
     * were deleted.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun deleteFavoritedRaw(): Int

    /** Run [deleteFavoritedRaw] as a [Single]. */
    fun deleteFavorited(): Single<Int> = Single.create { emitter ->
        try {
            // deleteFavoritedRaw runs inside the emitter, on the subscribing scheduler, and queries again
            // for every subscription.
            emitter.onSuccess(deleteFavoritedRaw())
        } catch (e: Exception) {
            // A failing query becomes onError rather than being thrown to the caller.
            emitter.onError(e)
        }
    }

    /**
     * Delete the [NewsBookmarkEntity]s whose favorite id is in [favoriteIdList] and return how many were
     * deleted.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun deleteByFavoriteIdsRaw(favoriteIdList: List<Long>): Int

    /**
     * Run [deleteByFavoriteIdsRaw] as a [Single].
     */
    fun deleteByFavoriteIds(favoriteIdList: List<Long>): Single<Int> = Single.create { emitter ->
        try {
            // The list is handed to deleteByFavoriteIdsRaw unchanged, including when it is empty.
            emitter.onSuccess(deleteByFavoriteIdsRaw(favoriteIdList))
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Find the [NewsBookmarkEntity]s without a favorite id (favorite_id = 0), newest first. */
    abstract fun queryAllUnfavorited(): Single<List<NewsBookmarkEntity>>

    /** Find the [NewsBookmarkEntity]s that have a favorite id (favorite_id != 0), newest first. */
    abstract fun queryAllFavorited(): Single<List<NewsBookmarkEntity>>

    /**
     * Delete the [NewsBookmarkEntity]s without a favorite id (favorite_id = 0) and return how many were
     * deleted.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun deleteUnfavoritedRaw(): Int

    /** Run [deleteUnfavoritedRaw] as a [Single]. */
    fun deleteUnfavorited(): Single<Int> = Single.create { emitter ->
        try {
            // Same wrapping as deleteFavorited, but over deleteUnfavoritedRaw.
            emitter.onSuccess(deleteUnfavoritedRaw())
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
