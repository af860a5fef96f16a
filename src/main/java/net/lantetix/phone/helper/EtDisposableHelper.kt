package net.lantetix.phone.helper

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

class EtDisposableHelper() : LifecycleObserver {
    private lateinit var compositeDisposable: CompositeDisposable
    private var lifecycle: Lifecycle? = null

    /**
     * compositeDisposable is lateinit, so calling this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun dispose() {
        compositeDisposable.dispose()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun performOnDestroy() {
        lifecycle?.removeObserver(this)
        dispose()
    }
}
