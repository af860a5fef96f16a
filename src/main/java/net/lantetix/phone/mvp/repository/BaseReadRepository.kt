/*
 * Loads the ids of read entries from the local database for a cid and type pair and hands them to
 * a callback on the main thread. The queries are tied to the screen lifecycle through one shared
 * disposable container.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.database.bookmark.HaveReadEntity
import net.lantetix.phone.mvp.contract.MvpBase

abstract class BaseReadRepository(logTag: String) : BaseRepository(logTag), MvpBase {
    /**
     * This is replaced after dispose because a disposed CompositeDisposable disposes anything
     * added later, so without a new one, loads started after onStop would never run.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    fun loadReadListFromDb(cid: Short, type: Short, response: ((List<Long>) -> Unit)) {
        disposables.add(getDatabase().queryByCidAndType(cid, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { list: List<HaveReadEntity> ->
                    response(list.map { it.id })
                }, onError = {
                    logger.error("[getReadListFromDB]: error")
                }))
    }

    override fun onStop() {
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    override fun onDestroy() {
        onStop()
        getModel().clearReadIds()
    }
}
