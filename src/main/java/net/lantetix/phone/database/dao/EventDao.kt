package net.lantetix.phone.database.dao

import io.reactivex.Single
import net.lantetix.phone.database.bookmark.EventEntity

/**
 * Data access object (DAO) of [EventEntity]s.
 */
abstract class EventDao : BaseDao<EventEntity>() {
    /** Find the [EventEntity] with the given [id]. */
    abstract fun queryById(id: Long): Single<EventEntity>

    /** Find all the [EventEntity]s. */
    abstract fun queryAll(): Single<List<EventEntity>>
}
