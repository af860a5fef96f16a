/*
 * Declares what a playback screen exposes to its caller: whether the player is ready, the current
 * media model and position, and an item-index lookup. It also takes commands to update playback,
 * play one audio at a position, start a playlist at a chosen item and position, and set a player
 * callback.
 */
package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.video.modules.AudioPlayer

interface PlaybackView {

	val isPlayerReady: Boolean
	fun getItemIndex(mediaId: Short, position: Long): Int?
	val playingMediaModel: AudioPlayer.PlayingMediaModel?
	val currentPosition: Long

	fun updatePlayback(displayCode: Int, playing: Boolean, position: Long)
	fun playAudioAt(audioBean: AudioBean, position: Long)
	fun playPlaylist(playlist: PlaylistBean, firstItemIndex: Int, firstItemPosition: Long, autoPlay: Boolean)
	fun setPlayerListener(listener: AudioNewsView.AudioCallback)
}
