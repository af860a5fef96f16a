/*
 * Declares a player presenter contract. Setters connect a handler, an AudioPlayer3, a playlist
 * with a start position, view and player listeners, and saved state. The rest drive and query
 * playback, including the wake and sleep calls.
 */
package net.lantetix.phone.mvp.presenter

import android.os.Handler
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.provider.AudioPlayer3
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.video.modules.ExoVideoPlayer
import net.lantetix.phone.video.modules.PlayerStateBean

interface IPlayerPresenter : BasePlayerView {
    fun setHandler(handler: Handler)
    /**
     * Selects a playlist item by index and position, with a flag for starting playback at once.
     */
    fun playItemAt(windowIndex: Int, playWhenReady: Boolean, positionMs: Long)
    fun setBrowser(browser: AudioPlayer3)
    fun setPlaylist(playlistBean: PlaylistBean, position: Int)
    fun setViewListener(listener: AudioNewsView.NewsContentCallback)
    fun setPlayerListener(listener: ExoVideoPlayer.PlayerEventListener)
    fun setPlayerState(playerStateBean: PlayerStateBean)
    fun wake()
    fun pause()
    fun play()
    fun prepareFrom(position: Long)
    fun playPrevious()
    fun playFrom(position: Long)
    fun setPosition(position: Long)
    fun playNext()
    fun getCurrentPosition(): Long
    fun isStarted(): Boolean
    fun isPlaying(): Boolean
    fun reset()
    fun sleep()
}
