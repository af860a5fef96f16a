/*
 * Drives audio playback of a playlist through an AudioPlayer3 instance and mirrors its state onto
 * an AudioPlayerView. Callers hand in a playlist, a handler and the player, then call the prepare
 * or play methods, which all lead into startPlayingAt. If the player is not connected yet, that
 * call is parked as a pending callback and rerun from onConnected. Player events come back through
 * browserCallback, which updates the playing flags, moves to the next item when one ends, and
 * forwards events to optional listeners. While playing, a Handler reruns updateProgress every 500
 * ms to report progress and playing time. sleep stores a PlayerStateBean that mutes most events
 * until wake restores it, and after onDestroy a playerState of 6 blocks further updates.
 */
package net.lantetix.phone.mvp.presenter.impl

import android.os.Handler
import net.lantetix.phone.config.PlayerEventCodes
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsContentBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.model.PlaybackProgressTracker
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.presenter.IPlayerPresenter
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.AudioPlayer3
import net.lantetix.phone.mvp.view.AudioPlayerView
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.ExoVideoPlayer
import net.lantetix.phone.video.modules.PlayerStateBean

/**
 * Presenter 實作，負責控制播放器操作。
 */
class AudioPlayerPresenterImpl(
    private val view: AudioPlayerView, private val api: IEtRetrofitApi, private val appData: ApiConfigProvider
) : IPlayerPresenter {

    companion object {
        /**
         * Log tag, also passed to the progress tracker and its API client.
         */
        private val tag = AudioPlayerPresenterImpl::class.java.simpleName
    }

    /** 後續連接媒體瀏覽器成功時的回呼 */
    interface ConnectedCallback {
        /** 連接成功 */
        fun onConnected()
    }

    /** 音效播放器 */
    private var browser: AudioPlayer3? = null
    /** 播放清單 */
    private var playlist: PlaylistBean? = null
    /** 播放清單 */
    private var audioList: List<AudioBean> = ArrayList()
    /** 控制進度更新的 handler */
    private var handler: Handler? = null
    /** 目前播放到的項目位置 */
    private var currentIndex = -1
    /** 是否準備好要播放了 */
    private var prepared: Boolean = false
    /** 是否要靜音 */
    private var muted: Boolean = true
    /** 是否已經開始播放了 */
    private var started: Boolean = false
    /** 是否已經播放過最後一個項目了 */
    private var playbackEnded: Boolean = false
    /** 是否正在播放音效 */
    private var playing: Boolean = false
    /** 播放器回報的播放狀態：1 閒置、2 緩衝、3 就緒、4 結束 */
    private var playbackState = 1
    /** 0 為正常，6 為已釋放，其餘為錯誤碼 */
    private var playerState = 0
    /**
     * Optional listener that gets the same state changes and errors, after the presenter has
     * handled them itself.
     */
    private var videoPlayerListener: ExoVideoPlayer.PlayerEventListener? = null
    /**
     * Optional receiver of page content from the player; page changes are forwarded even while a
     * sleep state is saved.
     */
    private var newsContentListener: AudioNewsView.NewsContentCallback? = null

    /**
     * Wall-clock milliseconds from which playing time is measured; -1 means no measurement is
     * running and reportPlayTime does nothing.
     */
    private var playStartMillis: Long = -1
    /** 是不是第一次播放 */
    private var firstPlay = true

    /**
     * Turns successive progress fractions into a possible completion report; reset for each newly
     * prepared item.
     */
    private val progressTracker = PlaybackProgressTracker(tag, HitApiClient(tag, api, appData))

    /** 是否已經連接上瀏覽器 */
    private var connected = false
    /** 連接成功後要執行的工作 */
    private var pendingConnectedCallback: ConnectedCallback? = null
    /** 休眠時儲存狀態 */
    private var savedState: PlayerStateBean? = null
    /**
     * Progress fraction from the previous reportProgress call, handed to the tracker together with
     * the new one.
     */
    private var lastProgress: Float = 0f

    /**
     * Receives player callbacks. Every handler except onConnected, onConnectionFailed and
     * onPageChanged returns early while a sleep state is saved, so nothing reported while asleep
     * changes the presenter or the view.
     */
    private val browserCallback = object : AudioPlayer3.AudioPlayerListener {

        override fun onConnected() {
            Logger.logDebug(tag, "[onMediaBrowserConnected]: ")
            connected = true
            // Runs the start request parked by startPlayingAt before the connection was ready,
            // then clears it so it runs only once.
            pendingConnectedCallback?.onConnected()
            pendingConnectedCallback = null
        }

        override fun onConnectionFailed() {
            Logger.logDebug(tag, "[onMediaBrowserConnectionFailed]: ")
            connected = false
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (savedState != null) { return }

            Logger.logDebug(tag, "[onPlayerStateChanged]: playWhenReady=$playWhenReady, playbackState=$playbackState")
            if (playerState == 6) {
                // not accept any message after onDestroy() is called
                return
            }
            // The presenter updates its own state first, then the external listener sees the same
            // event.
            this@AudioPlayerPresenterImpl.onPlayerStateChanged(playWhenReady, playbackState)
            videoPlayerListener?.onPlayerStateChanged(playWhenReady, playbackState)
        }

        override fun onPositionDiscontinuity() {
            if (savedState != null) { return }
            if (playerState == 6) {
                // not accept any message after onDestroy() is called
                return
            }
            // The position has jumped, so progress is refreshed right away instead of waiting for
            // the next tick.
            updateProgress()
        }

        override fun onPlayerError(errorCode: Int) {
            if (savedState != null) { return }
            Logger.logDebug(tag, "[onPlayerError]: e=$errorCode")
            if (playerState == 6) {
                // not accept any message after onDestroy() is called
                return
            }
            handleError(errorCode)
            videoPlayerListener?.onPlayerError(errorCode)
        }

        override fun onSkipForward() {
            if (savedState != null) { return }
            playNextItem()
        }

        override fun onSkipBackward() {
            if (savedState != null) { return }
            playPreviousItem()
        }

        override fun onReplay() {
            if (savedState != null) { return }
            replayCurrent()
        }

        override fun onPageChanged(page: Short, newsContentBean: NewsContentBean) {
            newsContentListener?.onContentChanged(page, newsContentBean)
        }

        override fun onControllerAction(controllerAction: String) {
            if (savedState != null) { return }
            // Maps controller actions onto view events; any other action string is ignored.
            when (controllerAction) {
                IntentFactory.ACTION_PLAY -> view.setPlayerState(PlayerEventCodes.PlayerEvent.PLAY)
                IntentFactory.ACTION_PAUSE -> view.setPlayerState(PlayerEventCodes.PlayerEvent.PAUSE)
                IntentFactory.ACTION_SEEK_BACKWARD -> view.setPlayerState(PlayerEventCodes.PlayerEvent.PREV_VIDEO)
                IntentFactory.ACTION_SEEK_FORWARD -> view.setPlayerState(PlayerEventCodes.PlayerEvent.NEXT_VIDEO)
            }
        }
    }

    /**
     * Posted on the handler by updateProgress; pause, stop and destroy remove it so no tick runs
     * after playback halts.
     */
    private val progressUpdater = Runnable { updateProgress() }

    /**
     * 連接播放器
     */
    fun connectBrowser() {
        Logger.logDebug(tag, "[connect]")
        // The listener is set before connect so the connection result reaches browserCallback;
        // with no player set, both calls do nothing.
        browser?.setListener(browserCallback)
        browser?.connect()
    }

    /**
     * 中斷連接播放器
     */
    fun disconnectBrowser() {
        Logger.logDebug(tag, "[disconnect]")
        // Marked disconnected so the next start request reconnects and waits for onConnected.
        connected = false
        browser?.disconnect()
    }

    /**
     * 設定播放清單。
     *
     * @param playlistBean 播放列表
     * @param position 播放起點位置
     */
    override fun setPlaylist(playlistBean: PlaylistBean, position: Int) {
        val newListId = playlistBean.listId
        val oldPlaylist = playlist
        // A first playlist, or one with a different listId, stops playback and clears started; the
        // same listId keeps playback running and only swaps the list and index.
        if (oldPlaylist == null || newListId != oldPlaylist.listId) {
            started = false
            stopPlayback()
        }

        playlist = playlistBean
        audioList = playlistBean.playlist
        // The index is not range-checked; an index outside the list makes getCurrentAudio return
        // null.
        currentIndex = position

        Logger.logDebug(tag, "[setPlaylist] size: ", audioList.size, ", startPosition: ", currentIndex)
    }

    /**
     * 設定用來更新進度的 handler，如果沒有設定就不會自動更新進度。
     */
    override fun setHandler(handler: Handler) {
        this.handler = handler
    }

    /**
     *  set play audio instance
     */
    override fun setBrowser(browser: AudioPlayer3) {
        this.browser = browser
    }

    /**
     * 從起點準備目前項目，不立即播放。
     */
    override fun onPrepare() {
        prepareFrom(0)
    }

    /**
     * 從起點開始播放目前項目。
     */
    override fun onStart() {
        playFrom(0)
    }

    /**
     * 從指定位置準備目前項目，不立即播放。
     */
    override fun prepareFrom(position: Long) {
        // Reapplies the stored mute flag, which also refreshes the repeat control in the view.
        setMuted(muted)
        // forceStart is true, so the current item is stopped and prepared again at position
        // without starting playback.
        startPlayingAt(currentIndex, true, false, position)
    }

    /**
     * 從指定位置開始播放目前項目。
     */
    override fun playFrom(position: Long) {
        // forceStart is false, so if the item is already prepared, preparePlayer returns early,
        // playback just resumes and position is not applied.
        startPlayingAt(currentIndex, false, true, position)
    }

    /**
     * 停止播放。
     */
    override fun onStop() {
        stopPlayback()
    }

    /**
     * 釋放播放器並中斷連接。
     */
    override fun onDestroy() {
        destroyPlayer()
    }

    /**
     * 播放目前項目；若清單已播完則重新播放。
     */
    override fun play() {
        // After the last item has ended, play restarts the current item from zero; otherwise it
        // resumes without forcing a restart.
        if (playbackEnded) {
            replayCurrent()
        } else {
            startPlaying(currentIndex, false, true)
        }
    }

    /**
     * 暫停。
     */
    override fun pause() {
        pausePlayback()
    }

    /**
     * 暫停。
     */
    override fun onPause() {
        pausePlayback()
    }

    /**
     * 播放上一個項目。
     */
    override fun playPrevious() {
        // Guarded here, unlike the skip callbacks from the player, which call playPreviousItem and
        // playNextItem directly.
        if (hasPrevious()) {
            playPreviousItem()
        }
    }

    /**
     * 播放下一個項目。
     */
    override fun playNext() {
        if (hasNext()) {
            playNextItem()
        }
    }

    /**
     * 重設播放器。
     */
    override fun reset() {
        browser?.reset()
    }

    /**
     * 休眠處理
     */
    override fun sleep() {
        // Position and playing flag are captured before pause and stop so wake can restore them;
        // the stored state also makes browserCallback ignore events until it is cleared.
        savedState = PlayerStateBean()
        savedState?.contentPosition = browser?.position ?: 0
        savedState?.isPlaying = playing
        Logger.logDebug(tag, "[onSleep] contentPosition: ${savedState?.contentPosition}")

        pausePlayback()
        stopPlayback()
    }

    /**
     * 喚醒。
     */
    override fun wake() {
        // Does nothing unless sleep stored a state first.
        savedState?.let { setPlayerState(it) }
    }

    /**
     * 設定目前位置。
     */
    override fun setPosition(position: Long) {
        if (playerState == 6) {
            // not accept any message after onDestroy() is called
            return
        }
        // Ends the current playing-time measurement before the seek; timing restarts when the
        // player next reports ready while playing.
        reportPlayTime(true)
        browser?.seekTo(position)
    }

    /**
     * 傳回目前位置。
     */
    override fun getCurrentPosition(): Long {
        return browser?.position ?: 0
    }

    /**
     * 重新開始播放指定的項目與位置。
     */
    override fun playItemAt(position: Int, playImmediately: Boolean, startPosition: Long) {
        // forceStart is true, so the item is always stopped and prepared again from startPosition.
        startPlayingAt(position, true, playImmediately, startPosition)
    }

    /**
     * 設定 ViewListener
     */
    override fun setViewListener(listener: AudioNewsView.NewsContentCallback) {
        newsContentListener = listener
    }

    /**
     * 設定 PlayerListener
     */
    override fun setPlayerListener(listener: ExoVideoPlayer.PlayerEventListener) {
        videoPlayerListener = listener
    }

    /**
     * 傳回是否已經開始播放清單。
     */
    override fun isStarted(): Boolean {
        return started
    }

    /**
     * 傳回是否正在播放。
     */
    override fun isPlaying(): Boolean {
        return playing
    }

    /**
     * 播放器恢復或停留在狀態指示的點。
     */
    override fun setPlayerState(playerStateBean: PlayerStateBean) {
        Logger.logDebug(tag, "[onAwake] ${playerStateBean.id}, ${playerStateBean.isPlaying}, ${playerStateBean.contentPosition}")
        // After sleep, stopPlayback has cleared prepared, so playFrom also applies the position: a
        // bean with isPlaying true and contentPosition 42000 resumes at 42000.
        if (playerStateBean.isPlaying) {
            playFrom(playerStateBean.contentPosition)
        } else {
            prepareFrom(playerStateBean.contentPosition)
        }

        // Cleared here too, because startPlayingAt returns before clearing it when it first has to
        // wait for a connection.
        savedState = null
    }

    /**
     * 播放器的狀態改變。
     */
    private fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Example: buffering (2) with playWhenReady true gives playing true; ready (3) with
        // playWhenReady false gives false.
        this.playbackState = playbackState
        // 3: 就緒，2: 緩衝
        playing = (playbackState == 3 || playbackState == 2) && playWhenReady

        view.setNextEnabled(started, playing)
        view.setPlaying(playing)

        updateProgress()

        if (playbackState == 2) {
            updateNavigation()
        } else if (playbackState == 3) {
            if (playWhenReady) {
                // Starts the playing-time measurement that reportPlayTime reads.
                playStartMillis = System.currentTimeMillis()
                // preparePlayer sets firstPlay again, so the first ready state of each newly
                // prepared item uses playAudio and later ones use the VIDEO_PLAYING variant.
                if (firstPlay) {
                    firstPlay = false
                    view.playAudio(getCurrentAudio())
                } else {
                    view.playAudioWithListener(getCurrentAudio(), PlayerEventCodes.PlayerEvent.VIDEO_PLAYING)
                }
            } else {
                // Ready but not playing means paused, so the measured playing time is flushed.
                reportPlayTime(true)
            }
        } else if (playbackState == 4) {
            // 4: 播放結束
            reportPlayTime(true)
            // At the last item the list is marked ended, so play() replays the current item
            // instead of resuming.
            if (hasNext()) {
                playNextItem()
            } else {
                // at the end of the list: remember it and pause
                playbackEnded = true
                pausePlayback()
            }
        }
    }

    /**
     * 播放出錯。
     */
    private fun handleError(errorCode: Int) {
        // The error code stays in playerState, which stops the automatic progress ticks until
        // preparePlayer resets it to 0.
        playerState = errorCode
        stopPlayback()
        view.hidePlayer()
        // Skips to the next item only if the player still reports playing after the stop.
        if (browser?.isPlaying ?: false) {
            playNextItem()
        }
    }

    /**
     * 準備播放器。
     *
     * @param position 播放位置
     */
    private fun preparePlayer(position: Long) {
        // Already prepared: nothing is handed to the player again, so the position argument is
        // ignored.
        if (prepared) {
            Logger.logDebug(tag, "[onPreparePlayer] already prepare")
            return
        }

        // Cleared so that a parked start request cannot run later and prepare over this item.
        pendingConnectedCallback = null

        val currentAudioBean = getCurrentAudio()
        // With no item at the current index, nothing is prepared and prepared stays false.
        if (null != currentAudioBean) {
            Logger.logDebug(tag, "[onPreparePlayer]")
            playStartMillis = -1
            progressTracker.reset()
            firstPlay = true
            // The player gets the item, whether previous and next items exist, and the start
            // position.
            browser?.play(currentAudioBean, hasPrevious(), hasNext(), position)

            updateNavigation()

            prepared = true
            // Clears any earlier error code so progress updates can repeat again.
            playerState = 0
        }
    }

    /**
     * 播放。
     */
    private fun startPlayer() {
        Logger.logDebug(tag, "[onStartPlayer]")
        browser?.play()
    }

    /**
     * 暫停播放。
     */
    private fun pausePlayback() {
        Logger.logDebug(tag, "[onPausePlayer]")
        browser?.pause()
        handler?.removeCallbacks(progressUpdater)
    }

    /**
     * 結束播放。
     */
    private fun stopPlayback() {
        Logger.logDebug(tag, "[onStopPlayer]")
        browser?.stop()
        prepared = false
        pendingConnectedCallback = null
        // Playing time is flushed on every stop, including stops that come just before a restart.
        reportPlayTime(true)
        handler?.removeCallbacks(progressUpdater)
    }

    /**
     * 強制釋放資源。
     */
    private fun destroyPlayer() {
        Logger.logDebug(tag, "[onDestroyPlayer]")
        // Set first, so the guards in browserCallback, setPosition and updateProgress reject
        // everything that follows.
        playerState = 6
        reportPlayTime(true)
        handler?.removeCallbacks(progressUpdater)
        disconnectBrowser()
    }

    /**
     * 開始播放欲定的項目。
     * @param position 第幾個
     * @param forceStart 重新開單
     * @param playImmediately 立即開始
     */
    private fun startPlaying(position: Int, forceStart: Boolean, playImmediately: Boolean) {
        startPlayingAt(position, forceStart, playImmediately, 0)
    }

    /**
     * 指定開始播放欲定的項目與位置。
     * @param position 第幾個
     * @param forceStart 重新開單
     * @param playImmediately 立即開始
     * @param startPosition 起始時間
     */
    private fun startPlayingAt(position: Int, forceStart: Boolean, playImmediately: Boolean, startPosition: Long) {
        val playlistBean = playlist
        if (null == playlistBean) {
            Logger.logWarn(tag, "[startPlaying] no playlistBean")
            // Error code 1 is stored in playerState and the view hides the player.
            handleError(1)
            return
        }

        // Not connected: connect, park this exact call with its arguments, and return; onConnected
        // runs it again.
        if (!connected) {
            Logger.logDebug(tag, "[onPreparePlayer] start to connect...")
            connectBrowser()
            pendingConnectedCallback = object : ConnectedCallback {
                override fun onConnected() {
                    Logger.logDebug(tag, "[postConnectedWork]")
                    startPlayingAt(position, forceStart, playImmediately, startPosition)
                }
            }
            return
        }

        // Starting playback ends any sleep, so player events are handled again.
        savedState = null

        if (forceStart) {
            // force to restart
            stopPlayback()
            prepared = false
        }

        // The new index is stored before preparing, so getCurrentAudio, hasPrevious and hasNext
        // all see the target item.
        currentIndex = position
        started = true
        playbackEnded = false

        preparePlayer(startPosition)
        if (playImmediately) {
            startPlayer()
        }

        view.updateProgress(playlistBean.listId, getCurrentAudio())

        // Refreshes progress, which schedules the next tick if already playing, then the
        // navigation buttons and the title.
        refreshUi()
    }

    /**
     * 播放前一個項目。
     */
    private fun playPreviousItem() {
        // Not range-checked: at index 0 this targets -1, for which getCurrentAudio returns null
        // and nothing is prepared.
        startPlaying(currentIndex - 1, true, true)
    }

    /**
     * 播放下一個項目。
     */
    private fun playNextItem() {
        startPlaying(currentIndex + 1, true, true)
    }

    /**
     * 從頭開始播放。
     */
    private fun replayCurrent() {
        startPlaying(currentIndex, true, true)
    }

    /**
     * 更新上一個、下一個按鈕。
     */
    private fun updateNavigation() {
        view.setControlsVisible(hasPrevious(), hasNext())
    }

    /**
     * 更新進度資訊。
     */
    private fun updateProgress() {
        if (playerState == 6) {
            // not accept any message after onDestroy() is called
            return
        }
        // Removing any pending tick first keeps at most one progressUpdater queued.
        handler?.removeCallbacks(progressUpdater)

        var duration: Long = browser?.duration ?: 0
        var position: Long = browser?.position ?: 0
        val bufferedPosition: Long = browser?.bufferedPosition ?: 0
        // Negative values from the player are clamped to 0 before they reach the view and the
        // percentage.
        if (duration < 0) {
            duration = 0
        }
        if (position < 0) {
            position = 0
        }

        view.setProgress(position, bufferedPosition)
        view.seekTo(duration)

        // ignore if not playing
        val autoUpdate = browser?.isPlaying ?: false && playerState == 0 &&
                playbackState == 3

        // report video playing time
        if (autoUpdate) {
            // Ticks repeat only while the player plays, no error is stored and the state is ready;
            // each tick also checks elapsed playing time, which is sent once 15 s have passed.
            reportPlayTime(false)
        }

        // report seek progress
        reportProgress(duration, position)

        // continue update if autoUpdate
        if (autoUpdate) {
            // update about every half second
            handler?.postDelayed(progressUpdater, 500)
        }
    }

    /**
     * 更新標題。
     */
    private fun updateTitle() {
        view.showTitle(getCurrentAudio()?.title)
    }

    /**
     * 更新標題和進度狀態和前後按鈕顯示
     */
    private fun refreshUi() {
        updateProgress()
        updateNavigation()
        updateTitle()
    }

    /**
     * 設定靜音模式。
     */
    private fun setMuted(muted: Boolean) {
        this.muted = muted
        view.setRepeatEnabled(started, muted)
        browser?.setMuted(!muted)
    }

    /**
     * 傳回目前的音訊項目。
     */
    private fun getCurrentAudio(): AudioBean? {
        if (audioList.isEmpty()) {
            return null
        } else {
            // Returns null for an empty list or an index outside 0 to size minus 1, such as the
            // initial -1.
            return if (currentIndex in 0..(audioList.size - 1)) audioList[currentIndex] else null
        }
    }

    /**
     * 是否有上一個項目。
     */
    private fun hasPrevious(): Boolean {
        // Example: at index 0 there is no previous item.
        return currentIndex - 1 >= 0
    }

    /**
     * 是否有下一個項目。
     */
    private fun hasNext(): Boolean {
        // Example: with 3 items, index 2 has no next item.
        return currentIndex + 1 < audioList.size
    }

    /**
     * 回報播放時間。
     * @param end 最後一次回報
     */
    fun reportPlayTime(end: Boolean) {
        if (playStartMillis == -1L) {
            return
        }
        val audioBean = getCurrentAudio()
        if (null == audioBean) {
            return
        }
        val cur = System.currentTimeMillis()
        // Whole seconds, rounded down.
        val secPlay = (cur - playStartMillis) / 1000
        // Example: started at 10000 ms, now 26500 ms gives 16 s, so a report is sent and measuring
        // restarts from now; an end report at 0 s sends nothing and keeps the start time.
        if ((end && secPlay != 0L) || secPlay >= 15L) {
            // the last report, or report every 15 seconds
            view.playAudioAtSpeed(audioBean, PlayerEventCodes.PlayerEvent.PLAY_TIME, secPlay.toFloat())
            playStartMillis = if (end) -1 else cur
        }
    }

    /**
     * 回報影片播放進度。
     */
    private fun reportProgress(duration: Long, position: Long) {
        // No current item: nothing is reported and lastProgress is kept.
        val currentAudioBean = getCurrentAudio() ?: return
        // A zero duration gives 0 rather than dividing by zero.
        val percent: Float = if (duration == 0L) 0f else position.toFloat() / duration
        val report = progressTracker.getPercent(percent, lastProgress)
        // Completion is reported only when the tracker returns exactly 100.
        if (null != report && report == 100L) {
            view.playAudioAtSpeed(currentAudioBean, PlayerEventCodes.PlayerEvent.COMPLETE_PLAY, 1.0f)
        }
        lastProgress = percent
    }
}
