package net.lantetix.phone.mvp.model

/**
 * Controls playback state of the current session.
 */
interface PlaybackControl {
    /**
     * Whether or not should currently playing.
     */
    fun isPlaying(): Boolean

    /**
     * Requests to resume playback regardless of state.
     */
    fun play()

    /**
     * Whether or not the session should be paused.
     */
    fun isPaused():Boolean

    /**
     * Requests to pause playback regardless of state.
     */
    fun pause()
}
