package net.lantetix.phone.widget.bar

import net.lantetix.phone.ActivityLifecycleTracker.ActivityCountListener

/**
 * Pairs add and remove calls for the same ActivityCountListener instance.
 */
interface SnapListenerRegistry {
    fun addListener(listener: ActivityCountListener)
    fun removeListener(listener: ActivityCountListener)
}
