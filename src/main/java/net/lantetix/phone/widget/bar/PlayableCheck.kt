/*
 * Single query answering whether playback is currently possible.
 */
package net.lantetix.phone.widget.bar

interface PlayableCheck {
    fun isPlayable(): Boolean
}
