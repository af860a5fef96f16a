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
    abstract fun countRaw(): Int

    /** Run [countRaw] as a [Single]. */
    fun count(): Single<Int> = Single.create { emitter ->
        try {
            // countRaw runs inside the emitter, on the subscribing scheduler, and queries again
            // for every subscription.
            emitter.onSuccess(countRaw())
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
    abstract fun countFavoritesRaw(favoriteIdList: List<Long>): Int

    /**
     * Run [countFavoritesRaw] as a [Single].
     */
    fun countFavorites(favoriteIdList: List<Long>): Single<Int> = Single.create { emitter ->
        try {
            // The list is handed to countFavoritesRaw unchanged, including when it is empty.
            emitter.onSuccess(countFavoritesRaw(favoriteIdList))
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Find the [NewsBookmarkEntity]s without a favorite id (favorite_id = 0), newest first. */
    abstract fun queryAllFavorites(): Single<List<NewsBookmarkEntity>>

    /** Find the [NewsBookmarkEntity]s that have a favorite id (favorite_id != 0), newest first. */
    abstract fun queryAll(): Single<List<NewsBookmarkEntity>>

    /**
     * Delete the [NewsBookmarkEntity]s without a favorite id (favorite_id = 0) and return how many were
     * deleted.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun countAllRaw(): Int

    /** Run [countAllRaw] as a [Single]. */
    fun countAll(): Single<Int> = Single.create { emitter ->
        try {
            // Same wrapping as count, but over countAllRaw.
            emitter.onSuccess(countAllRaw())
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
