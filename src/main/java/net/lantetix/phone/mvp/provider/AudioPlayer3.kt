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
    fun play(bean: AudioBean, autoPlay: Boolean, isNewsAudio: Boolean, position: Long)

    /**
     * Takes a Long like position and duration, so values read from them can be passed straight in.
     */
    fun seekTo(position: Long)

    fun pause()

    fun resume()

    fun next()

    fun previous()

    fun release()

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
         * 音频加载中
         */
        fun onBuffering()

        /**
         * 音频开始播放
         */
        fun onStart()

        /**
         * 音频播放出错
         */
        fun onError(message: String)

        // Completion and progress report Int values while position and duration are Long;
        // converting between them must stay within Int range.
        fun onComplete(isAuto: Boolean, duration1000: Int)

        /**
         * 音频播放进度
         */
        fun onProgress(nowDurationMs: Int)

        /**
         * 音频播放暂停
         */
        fun onPause()

        /**
         * 音频播放恢复
         */
        fun onResume()

        /**
         * 音频播放停止
         */
        fun onStop()

        /**
         * 页码变更
         */
        fun onPageChanged(page: Short, data: NewsContentBean)

        fun onRelease()
    }

}
