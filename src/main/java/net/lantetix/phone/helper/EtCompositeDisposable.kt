/*
 * Wraps a CompositeDisposable so that null disposables are ignored and, when a Lifecycle is given,
 * everything is disposed on ON_DESTROY. Without a Lifecycle, the owner must call clear or dispose.
 */
package net.lantetix.phone.helper

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 包裝[CompositeDisposable]，於Lifecycle ON_DESTROY時dispose
 * @see CompositeDisposable
 */
class EtCompositeDisposable(
    private val compositeDisposable: CompositeDisposable,
    private val lifecycle: Lifecycle? = null
) : LifecycleObserver {

    init {
        lifecycle?.addObserver(this)
    }

    /**
     * @see CompositeDisposable.add
     */
    fun add(disposable: Disposable?): Boolean? {
        // Returns null for a null disposable, otherwise the composite's add result.
        return disposable?.let { compositeDisposable.add(disposable) }
    }

    /**
     * @see CompositeDisposable.remove
     */
    fun remove(disposable: Disposable?) {
        disposable?.let { compositeDisposable.remove(disposable) }
    }

    fun addAll(vararg disposables: Disposable) {
        disposables.forEach {
            add(it)
        }
    }

    /**
     * 清除disposable
     * @see CompositeDisposable.clear
     */
    fun clear() {
        // Unlike dispose, clear leaves the composite usable for later adds.
        compositeDisposable.clear()
    }

    fun dispose() {
        // After dispose, anything added is disposed at once.
        compositeDisposable.dispose()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun performOnDestroy() {
        lifecycle?.removeObserver(this)
        dispose()
    }

}
