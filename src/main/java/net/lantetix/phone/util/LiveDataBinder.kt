package net.lantetix.phone.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer

/**
 * Both methods tie observation to the given owner's lifecycle.
 */
interface LiveDataBinder<T> {
    fun observeValue(lifecycleOwner: LifecycleOwner, observer: Observer<T>)
    fun observe(owner: LifecycleOwner)
}
