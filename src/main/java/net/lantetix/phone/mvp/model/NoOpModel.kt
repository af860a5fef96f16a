/*
 * Playback control that does nothing, yet always reports playing and never paused.
 */
package net.lantetix.phone.mvp.model

class NoOpModel : PlaybackControl {

    override fun play() {}

    override fun isPlaying(): Boolean { return true }

    override fun pause() {}

    override fun isPaused(): Boolean { return false }
}
