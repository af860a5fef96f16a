/*
 * Releases playback and sets muting; the nested listener receives scroll deltas and settled
 * positions.
 */
package net.lantetix.phone.widget.bar

interface PlaybackController {
    fun release()
    fun setMuted(mute: Boolean)

    interface PositionListener {
        fun onScrolled(dx: Int, dy: Int)
        fun onPositionSettled(position: Int, next: Int)
    }
}
