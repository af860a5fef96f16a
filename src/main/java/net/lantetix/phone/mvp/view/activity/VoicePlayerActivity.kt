package net.lantetix.phone.mvp.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ActivityLifecycleTracker
import net.lantetix.phone.NewsContentActivity
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.provider.AudioPlayer2
import net.lantetix.phone.mvp.view.PlaybackView
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.video.modules.AudioPlayer
import net.lantetix.phone.video.modules.PlayerStateBean
import net.lantetix.phone.widget.bar.ActivityCountListenerRegistry

/**
 * Main-page activity that hosts the voice player view and serves as PlaybackView by passing calls
 * to audioPlayer. While audioPlayer is null, every delegate does nothing or returns its default:
 * 0, false or null.
 */
abstract class VoicePlayerActivity : MainPageActivity(), PlaybackView {
    /**
     * True if MainPage supports voice player
     */
    protected var isSupportVoicePlayer = false
        private set

    /**
     * True if MainPage display voice mode
     */
    protected var isDisplayVoiceMode = true
        private set

    /**
     * True if voice player is allowed
     */
    protected var isVoiceAllowed = true
        private set

    /**
     * Set if voice player would play media automatically,
     * true if it does, otherwise false.
     */
    var autoPlayOnLoad = true

    var initObservable = 0L

    /**
     * The voice player
     */
    private var audioPlayer: AudioPlayer? = null

    private var activityTracker: ActivityCountListenerRegistry? = null

    private val activityTrackerListener = object : ActivityLifecycleTracker.ActivityCountListener {
        override fun onStartCountChanged(activity: Activity, oldCount: Int, newCount: Int) {
            // nothing to do
        }

        override fun onCreateCountChanged(activity: Activity, oldCount: Int, newCount: Int) {
            // Only a rise in the created count of a NewsContentActivity triggers this. Destroyed
            // activities and other activity types are ignored.
            if (newCount > oldCount && activity is NewsContentActivity) {
                sleepPlayer()
            }
        }
    }

    /**
     * If true, check the player status onStart() and itself start playing
     */
    private var resumePending = false

    // region LifeCycle ===========================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
    }

    override fun onStart() {
        super.onStart()
        (application as? ActivityCountListenerRegistry)?.let {
            // The listener is added here and removed in onStop, so only creations that happen
            // while this activity is started are seen. A newly launched activity is created before
            // this one stops, so its creation is still caught.
            activityTracker = it.apply {
                addListener(activityTrackerListener)
            }
        }
        // resume voice playback paused when a News activity was created
        resumePlayer()
    }

    override fun onStop() {
        super.onStop()
        activityTracker?.removeListener(activityTrackerListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released when the activity is destroyed.
        audioPlayer?.onDestroy()
    }

    override fun onBackPressed() {
        // setResultWithPlayerState always returns false, so the result is set and back handling
        // then continues as usual.
        val isConsumed = setResultWithPlayerState(false)
        if (!isConsumed) {
            super.onBackPressed()
        }
    }

    override fun onActionBack() {
        val isConsumed = setResultWithPlayerState(true)
        if (!isConsumed) {
            super.onActionBack()
        }
    }

    // endregion

    /**
     * Set the voice player state (if it's play or not) to calling activity
     *
     * @return always false, so the back action still goes on
     */
    private fun setResultWithPlayerState(isFromToolbar: Boolean): Boolean {
        audioPlayer?.let {
            val state = net.lantetix.phone.video.modules.PlayerStateBean()
            // The id falls back to 0 when no media is playing.
            state.id = playingMediaModel?.audioBean?.id ?: 0L
            state.contentPosition = it.contentPosition // sync the content position
            state.isPlaying = it.isPlayerReady() // sync the player state

            Intent().apply {
                putExtra("key_player_state_bean", state)
            }.also {
                setResult(Activity.RESULT_OK, it)
            }
        }
        return false
    }

    // region Acts as PlaybackView, Delegate the playlist to audioPlayer components ===============
    override fun playPlaylist(playlistBean: PlaylistBean, age: Int, id: Long, isLoadNew: Boolean) {
        audioPlayer?.loadPlaylist(playlistBean, age)
        if (isLoadNew) audioPlayer?.playFrom(id)
    }

    override fun playAudioAt(audioBean: AudioBean, millisecond: Long) {
        audioPlayer?.setMedia(audioBean)
        if (autoPlayOnLoad) audioPlayer?.playFrom(millisecond)
        else audioPlayer?.seekTo(millisecond)
    }

    override fun updatePlayback(playbackState: Int, isPlayReady: Boolean, positionMs: Long) {
        audioPlayer?.playItemAt(playbackState, isPlayReady, positionMs)
    }

    override val playingMediaModel: AudioPlayer.PlayingMediaModel?
        get() = audioPlayer?.getPlayingMediaModel()

    override val currentPosition: Long
        get() = audioPlayer?.contentPosition ?: 0L

    override val isPlayerReady: Boolean
        get() = audioPlayer?.isPlaying() ?: false

    override fun getItemIndex(itemId: Short, audioId: Long): Int? {
        // This should be override by any imp activity
        return null
    }
    // endregion

    // region public methods
    fun getCurrentPosition2(): Long = audioPlayer?.contentPosition ?: 0L
    fun isPlayingNow() = audioPlayer?.isPlayerReady() ?: false
    // endregion

    /**
     * Initiate the voice player if it is supported.
     */
    fun initVoicePlayer() {
        // When the player is unsupported, audioPlayer stays null and every delegate returns its
        // default.
        if (!isSupportVoicePlayer)
            return
        audioPlayer = findViewById(R.id.voice_player)
        audioPlayer?.visibility = View.VISIBLE
        val mediaBrowser = AudioPlayer2(this)
        audioPlayer?.setMediaBrowser(mediaBrowser)
    }

    private fun sleepPlayer() {
        val thisPlayer = audioPlayer ?: return
        // The flag is set before sleep so that the next onStart calls wake once.
        resumePending = true
        thisPlayer.sleep()
    }

    private fun resumePlayer() {
        val thisPlayer = audioPlayer ?: return
        if (!resumePending)
            return

        // The flag is cleared first, so later onStart calls do not repeat wake.
        resumePending = false
        thisPlayer.wake()
    }

    override fun setPlayerListener(tracker: AudioNewsView.AudioCallback) {
        audioPlayer?.let {
            it.setGaTracker(tracker)
        }
    }

    /**
     * Read intent extras to check if voice player is required
     */
    private fun readIntentExtras() {
        intent.run {
            isSupportVoicePlayer = getBooleanExtra(PARAM_SUPPORT_VOICE_PLAYER, isSupportVoicePlayer)
            // Display mode can only be true when the player is supported. A missing extra keeps
            // the current value.
            isDisplayVoiceMode = isSupportVoicePlayer // voice player must code together with voice display
                    && getBooleanExtra(PARAM_DISPLAY_VOICE_MODE, isDisplayVoiceMode)
            // This is set to false on every read, whatever extras the intent carries.
            isVoiceAllowed = false
        }
    }

    companion object {
        private const val PARAM_SUPPORT_VOICE_PLAYER = "net.lantetix.ETStarCN.SupportVoicePlayer"
        private const val PARAM_DISPLAY_VOICE_MODE = "net.lantetix.ETStarCN.DisplayVoiceMode"
    }


}
