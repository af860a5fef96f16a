package net.lantetix.phone.mvp.view

import net.lantetix.phone.config.PlayerEventCodes
import net.lantetix.phone.mvp.data.bean.AudioBean

/**
 * View interface for a audio player view.
 *
 */
interface AudioPlayerView {

	fun hidePlayer()
	fun seekTo(position: Long)

	fun setProgress(position: Long, bufferedPosition: Long)
	fun updateProgress(offsetTime: Long, audioInfo: AudioBean?)
	fun showTitle(title: String?)


	/**
	 * Update audio player state.
	 *
	 * @param playerEvent Audio play event.
	 */
	fun setPlayerState(playerEvent: PlayerEventCodes.PlayerEvent)

	/**
	 * Starting listen to the audio.
	 *
	 * @param audioParams Audio parameters to play.
	 */
	fun playAudio(audioParams: AudioBean?)

	fun playAudioWithListener(audioParams: AudioBean?, event: PlayerEventCodes.PlayerEvent)

	/**
	 * Same as playAudioWithListener, with a playback speed added.
	 */
	fun playAudioAtSpeed(audioParams: AudioBean?, event: PlayerEventCodes.PlayerEvent, speed: Float)

	fun setPlaying(playing: Boolean)

	/**
	 * The animate flag on this and the next two setters chooses between an animated and an
	 * immediate change.
	 */
	fun setControlsVisible(visible: Boolean, animate: Boolean)
	fun setRepeatEnabled(enabled: Boolean, animate: Boolean)
	fun setNextEnabled(enabled: Boolean, animate: Boolean)

}
