package net.lantetix.phone.database.dao

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Base data access object (DAO) that wraps the insertions into rx types.
 */
abstract class BaseDao<T> {
    /** Insert an entity into database. */
    protected abstract fun insertEntity(entity: T)

    /**
     * Insert item into database.
     *
     * It returns a [Single] that will be triggered when the insertion completes.
     */
    fun insert(entity: T): Single<T> = Single.create { emitter ->
        try {
            // Runs on each subscription, so subscribing twice inserts twice; nothing is written
            // until a subscriber arrives.
            insertEntity(entity)
            // Emits the same instance that was passed in, not a row read back from the database.
            emitter.onSuccess(entity)
        } catch (e: Exception) {
            // Only Exception is routed to onError; an Error thrown by the insert is not caught
            // here.
            emitter.onError(e)
        }
    }

    /** Insert multiple entities into database. */
    protected abstract fun insertEntities(entities: List<T>)

    /**
     * Insert items into database.
     *
     * It returns a [Single] that will be triggered when the insertion completes.
     */
    fun insertAll(entities: List<T>): Single<List<T>> = Single.create { emitter ->
        try {
            insertEntities(entities)
            emitter.onSuccess(entities)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Delete the given entities from the database (the DAOs bind it to their deletion adapter). */
    protected abstract fun deleteEntityArray(vararg entity: T)

    /**
     * Delete the given items from the database.
     *
     * It returns a [Single] that will be triggered when the deletion completes.
     */
    fun deleteArray(vararg entity: T): Single<List<T>> = Single.create { emitter ->
        try {
            deleteEntityArray(*entity)
            // asList wraps the vararg array, so a call with no arguments emits an empty list.
            emitter.onSuccess(entity.asList())
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * Delete the given items from the database.
     *
     * It returns a [Completable] that will be triggered when the deletion completes.
     */
    fun deleteCompletable(vararg entity: T): Completable = Completable.create { emitter ->
        try {
            deleteEntityArray(*entity)
            // Same delete as deleteArray, but signals completion without a value.
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
