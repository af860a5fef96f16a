/*
 * Lets callers mark items read and register java.util.Observer instances for changes.
 */
package net.lantetix.phone.mvp.model

import java.util.Observer

interface ReadStatusStore {

    fun markRead(item: ReadStatusTracker.ReadableItem?)

    fun addObserver(o: Observer?)

    fun clearReadIds()

    fun deleteObserver(o: Observer?)

}
