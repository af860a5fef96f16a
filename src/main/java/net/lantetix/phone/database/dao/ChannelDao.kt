package net.lantetix.phone.database.dao

import io.reactivex.Single
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity

/**
 * Data access object (DAO) of [SubcategoryBookmarkEntity]s.
 */
abstract class ChannelDao : BaseDao<SubcategoryBookmarkEntity>() {
    /**
     * Find the [SubcategoryBookmarkEntity] with the given [id].
     */
    abstract fun queryById(id: Long): Single<SubcategoryBookmarkEntity>

    /**
     * Delete the [SubcategoryBookmarkEntity]s that have a favorite id (favorite_id != 0) and return how many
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
     * Delete the [SubcategoryBookmarkEntity]s whose favorite id is in [favoriteIdList] and return how many were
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

    /**
     * Set video_update_time to [videoUpdateTime] on the rows whose favorite id is [favoriteId]; returns how many
     * rows changed.
     *
     * It is a raw query function, so you should run it in a background thread or
     * with rx functions.
     */
    abstract fun updateVideoUpdateTimeRaw(favoriteId: Long, videoUpdateTime: Long): Int

    /** Run [updateVideoUpdateTimeRaw] as a [Single]. */
    fun updateVideoUpdateTime(favoriteId: Long, videoUpdateTime: Long): Single<Int> = Single.create { emitter ->
        try {
            // favoriteId and videoUpdateTime are passed on in the given order, unchecked.
            emitter.onSuccess(updateVideoUpdateTimeRaw(favoriteId, videoUpdateTime))
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Find the [SubcategoryBookmarkEntity]s without a favorite id (favorite_id = 0), newest first. */
    abstract fun queryAllUnfavorited(): Single<List<SubcategoryBookmarkEntity>>

    /** Find the [SubcategoryBookmarkEntity]s that have a favorite id (favorite_id != 0), newest first. */
    abstract fun queryAllFavorited(): Single<List<SubcategoryBookmarkEntity>>

    /**
     * Delete the [SubcategoryBookmarkEntity]s without a favorite id (favorite_id = 0) and return how many were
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
