/*
 * Exposes one Int event through a LiveDataBinder; its companion is empty.
 */
package net.lantetix.phone.mvp.viewmodel

import net.lantetix.phone.util.LiveDataBinder

/**
 * [Int] 事件源
 */
interface IntEventSource {

    /** [Int] 事件 */
    val intEvent: LiveDataBinder<Int>

    companion object InstanceHolder
}
