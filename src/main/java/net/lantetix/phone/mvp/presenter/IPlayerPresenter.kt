package net.lantetix.phone.mvp.presenter

import android.os.Handler
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.provider.AudioPlayer3
import net.lantetix.phone.mvp.view.etview.NewsContentView
import net.lantetix.phone.video.modules.PlayerStateBean
import net.lantetix.phone.video.modules.VideoPlayerModule

/**
 * Extends BasePlayerView, so an implementation serves as both player view callback and presenter.
 */
interface IPlayerPresenter : BasePlayerView {
    fun setHandler(handler: Handler)
    /**
     * positionMs is in milliseconds within the window at windowIndex; playWhenReady decides
     * whether playback starts after seeking.
     */
    fun seekTo(windowIndex: Int, playWhenReady: Boolean, positionMs: Long)
    fun setPlaylist(playlist: AudioPlayer3)
    fun playPlaylistItem(playlistBean: PlaylistBean, seekTo: Int)
    fun setViewListener(listener: NewsContentView.NewsContentCallback)
    fun setPlayerListener(listener: VideoPlayerModule.PlayerEventListener)
    fun setPlayerState(playerStateBean: PlayerStateBean)
    fun play()
    fun pause()
    fun release()
    fun setProgress(progress: Long)
    fun resume()
    fun setBufferedPosition(bufferedPosition: Long)
    fun setDuration(duration: Long)
    fun prepare()
    fun getCurrentPosition(): Long
    fun isPlaying(): Boolean
    fun isPaused(): Boolean
    fun hideControls()
    fun showControls()
}
