package net.lantetix.phone.database.dao

import io.reactivex.Single
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity

/**
 * Data access object (DAO) of [VideoBookmarkEntity]s.
 */
abstract class TagDao : BaseDao<VideoBookmarkEntity>() {
    /** Find the [VideoBookmarkEntity] with the given [id]. */
    abstract fun queryById(id: Long): Single<VideoBookmarkEntity?>

    /**
     * Get the number of [VideoBookmarkEntity]s.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun countRaw(): Int

    /** Count the number of [VideoBookmarkEntity]s. */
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
     * Get the number of favorite [VideoBookmarkEntity]s in [favoriteIdList].
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun countFavoritesRaw(favoriteIdList: List<Long>): Int

    /**
     * Count the number of favorite [VideoBookmarkEntity]s in [favoriteIdList].
     */
    fun countFavorites(favoriteIdList: List<Long>): Single<Int> = Single.create { emitter ->
        try {
            // The list is handed to countFavoritesRaw unchanged, including when it is empty.
            emitter.onSuccess(countFavoritesRaw(favoriteIdList))
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Find favorite [VideoBookmarkEntity]s. */
    abstract fun queryAllFavorites(): Single<List<VideoBookmarkEntity>>

    /** Find all the [VideoBookmarkEntity]s. */
    abstract fun queryAll(): Single<List<VideoBookmarkEntity>>

    /**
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
