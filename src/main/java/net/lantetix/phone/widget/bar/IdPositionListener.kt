/*
 * Callback reporting an id's new position; the empty companion allows extension members.
 */
package net.lantetix.phone.widget.bar

interface IdPositionListener {
    fun onPositionChanged(id: Long, position: Int)

    companion object
}
