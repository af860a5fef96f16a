package net.lantetix.phone.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each observer gets a value at most once, and only values set after it registered.
 */
class SingleEventLiveData<T> : MutableLiveData<T>(), LiveDataBinder<T> {

    private val pendingFlags = HashMap<Int, AtomicBoolean>()

    private val wrappers = HashMap<Int, Observer<T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        val key = observer.hashCode()
        // The flag starts false, so a value already held is not delivered on subscribe. Observing
        // the same observer again resets its flag.
        pendingFlags[key] = AtomicBoolean(false) // register the map
        val wrapper = object : Observer<T> {
            override fun onChanged(o: T?) {
                pendingFlags[key]?.let { flag ->

                    // handle event if necessary
                    if (flag.compareAndSet(true, false)) {
                        observer.onChanged(o) // notify the wrapped observer
                    }
                }
            }
        } // end of wrapper.
        wrappers[key] = wrapper
        super.observe(owner, wrapper)
    } // EOF observe(...)

    override fun removeObserver(observer: Observer<T>) {
        // LiveData itself passes the wrapper (on destroy and in removeObservers).
        val key = wrappers.entries.firstOrNull { it.value === observer }?.key ?: observer.hashCode()
        val wrapper = wrappers.remove(key)
        if (wrapper != null) {
            pendingFlags.remove(key)
            super.removeObserver(wrapper)
        } else {
            super.removeObserver(observer)
        }
    } // EOF removeObserver(...)

    override fun observeValue(lifecycleOwner: LifecycleOwner, observer: Observer<T>) = observe(lifecycleOwner, observer)

    /**
     * Flags are raised before super.setValue, so any delivery it triggers finds them set.
     */
    override fun setValue(t: T?) {
        // set all map entries as true
        pendingFlags.entries.forEach { entry ->
            entry.value.set(true)
        } // EOF forEach

        super.setValue(t)
    } // EOF setValue(...)

    fun clear() {
        // This passes null through setValue, raising every flag.
        setValue(null)
    } // EOF clear()

}// EOF SingleEventLiveData
