/*
 * Lifecycle observer that, on ON_DESTROY, unregisters itself from its lifecycle field if one is
 * set and disposes its own CompositeDisposable.
 */
package net.lantetix.phone.helper

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

class EtDisposableHelper() : LifecycleObserver {
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var lifecycle: Lifecycle? = null

    /**
     * Disposes everything held by compositeDisposable.
     */
    fun dispose() {
        // Disposal is final; the composite is not recreated afterwards.
        compositeDisposable.dispose()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private fun performOnDestroy() {
        lifecycle?.removeObserver(this)
        dispose()
    }
}
