package net.lantetix.phone.database.dao

import io.reactivex.Completable
import io.reactivex.Single
import net.lantetix.phone.database.bookmark.HaveReadEntity

/**
 * Data access object (DAO) of [HaveReadEntity]s.
 */
abstract class HaveReadDao : BaseDao<HaveReadEntity>() {
    /** Delete the records older than 30 days. */
    protected abstract fun clearEntities()

    /** Run [clearEntities] as a [Completable]. */
    fun clear(): Completable = Completable.create { emitter ->
        try {
            // Nothing is cleared until the Completable is subscribed, and each subscription clears
            // again.
            clearEntities()
            emitter.onComplete()
        } catch (e: Exception) {
            // Failures reach the subscriber as onError instead of being thrown.
            emitter.onError(e)
        }
    }

    /**
     * Find the [HaveReadEntity]s whose cid is [cid] and whose type is [type].
     */
    abstract fun queryByCidAndType(
            cid: Short,
            type: Short): Single<List<HaveReadEntity>>

    companion object
}
