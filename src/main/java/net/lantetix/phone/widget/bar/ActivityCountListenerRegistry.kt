/*
 * Contract for adding and removing ActivityCountListener instances held by some registry.
 */
package net.lantetix.phone.widget.bar

import net.lantetix.phone.ActivityLifecycleTracker.ActivityCountListener

interface ActivityCountListenerRegistry {
    fun addListener(listener: ActivityCountListener)
    fun removeListener(listener: ActivityCountListener)
}
