package net.lantetix.phone.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer

/**
 * observeValue and observe tie observation to the given owner's lifecycle; removeObservers drops
 * the owner's observers.
 */
interface LiveDataBinder<T> {
    fun observeValue(lifecycleOwner: LifecycleOwner, observer: Observer<T>)
    fun observe(owner: LifecycleOwner, observer: Observer<T>)
    fun removeObservers(owner: LifecycleOwner)
}
