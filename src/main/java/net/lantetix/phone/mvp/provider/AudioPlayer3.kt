package net.lantetix.phone.mvp.provider

import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsContentBean

/**
 * AudioPlayer界面
 */
interface AudioPlayer3 {

    /**
     * 获取当前播放时间
     *
     * @return 当前播放时间
     */
    val position: Long

    /**
     * 获取播放总时间
     *
     * @return 播放总时间
     */
    val duration: Long

    /**
     * 获取已经缓存完成的时间
     *
     * @return 已经缓存完成的时间
     */
    val bufferedPosition: Long

    /**
     * 获取播放器播放状态
     */
    val isPlaying: Boolean

    /**
     * 设置歌曲信息
     */
    fun play(bean: AudioBean, hasPrevious: Boolean, hasNext: Boolean, position: Long)

    /**
     * Takes a Long like position and duration, so values read from them can be passed straight in.
     */
    fun seekTo(position: Long)

    fun pause()

    fun play()

    fun connect()

    fun disconnect()

    fun stop()

    fun reset()

    /**
     * 设置播放器监听器
     */
    fun setListener(listener: AudioPlayerListener?)

    fun setMuted(muted: Boolean)

    /**
     * 播放器监听器
     */
    interface AudioPlayerListener {

        /**
         * Skip backward was asked for.
         */
        fun onSkipBackward()

        /**
         * Connected to the audio service.
         */
        fun onConnected()

        /**
         * A notification control was used.
         */
        fun onControllerAction(action: String)

        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)

        /**
         * Playback failed with the given error code.
         */
        fun onPlayerError(errorCode: Int)

        /**
         * Connecting to the audio service failed.
         */
        fun onConnectionFailed()

        /**
         * The playback position jumped.
         */
        fun onPositionDiscontinuity()

        /**
         * Skip forward was asked for.
         */
        fun onSkipForward()

        /**
         * 页码变更
         */
        fun onPageChanged(page: Short, data: NewsContentBean)

        fun onReplay()
    }

}
