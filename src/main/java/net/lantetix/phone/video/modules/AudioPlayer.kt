/*
 * A compound audio-player view that inflates a single- or multi-item layout, sends user actions on
 * its buttons and time bar to an IPlayerPresenter, and applies the presenter's callbacks back onto
 * those widgets. Control goes out through the presenter (playlist, play and pause, seeking,
 * lifecycle) and comes back through the AudioPlayerView and AudioNewsView overrides. Every
 * constructor runs initViews, which creates the lateinit presenter, handler and model that the
 * other members depend on. The current playlist id and item are kept in an observable
 * PlayingMediaModel that outside code can watch.
 */
package net.lantetix.phone.video.modules

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import java.util.Observable
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ResourceIds
import net.lantetix.phone.config.PlayerEventCodes.PlayerEvent
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.data.responsevo.PlaylistMapper
import net.lantetix.phone.mvp.data.responsevo.PlaylistRespVo
import net.lantetix.phone.mvp.presenter.IPlayerPresenter
import net.lantetix.phone.mvp.presenter.impl.AudioPlayerPresenterImpl
import net.lantetix.phone.mvp.provider.AudioPlayer3
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.AudioPlayerView
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.ViewUtils

class AudioPlayer : FrameLayout, AudioPlayerView, AudioNewsView {
    private var playButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    private var mediaTitleView: TextView? = null
    private var durationText: TextView? = null
    private var positionText: TextView? = null
    private var timeBar: DefaultTimeBar? = null
    private var speakerButton: ImageView? = null
    private var labelView: ImageView? = null

    private var mediaBrowser: AudioPlayer3? = null
    private var toast: Toast? = null
    private lateinit var videoPlayer: ExoVideoPlayer
    private lateinit var presenter: IPlayerPresenter
    private lateinit var uiHandler: Handler
    private lateinit var playingMediaModel: PlayingMediaModel

    private val controlsListener: ControlsListener = ControlsListener()
    private var clickListener: View.OnClickListener? = null
    private var gaTracker: AudioNewsView.AudioCallback? = null

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Reads index 0 of the AudioPlayer styleable; a value of 1 picks the multiple-audio
        // layout, and anything else, including a missing attribute that defaults to 0, picks the
        // single-audio layout.
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.AudioPlayer)
        val layoutId = typedArray.getInteger(0, AUDIO_PLAYER_SINGLE)
        typedArray.recycle()
        View.inflate(
            context, when (layoutId) {
                AUDIO_PLAYER_MULTIPLE -> R.layout.layout_multiple_audios_player
                else -> R.layout.layout_single_audio_player
            }, this
        )
        playButton = findViewById(R.id.player_play_button)
        playButton?.setOnClickListener(controlsListener)
        // Selected means paused here: setPlaying stores the inverse of isPlaying, and onClick
        // treats a selected button as a request to play, so the button starts in the paused state.
        playButton?.isSelected = true
        prevButton = findViewById(R.id.player_prev_button)
        prevButton?.setOnClickListener(controlsListener)
        // Previous and next stay disabled until the presenter calls setControlsVisible.
        prevButton?.isEnabled = false
        nextButton = findViewById(R.id.player_next_button)
        nextButton?.setOnClickListener(controlsListener)
        nextButton?.isEnabled = false
        mediaTitleView = findViewById(R.id.player_media_title)
        mediaTitleView?.setOnClickListener(controlsListener)
        durationText = findViewById(R.id.player_duration_text)
        positionText = findViewById(R.id.player_position_text)
        timeBar = findViewById(R.id.player_time_bar)
        timeBar?.addListener(controlsListener)
        speakerButton = findViewById(R.id.player_speaker_button)
        speakerButton?.setOnClickListener(controlsListener)
        labelView = findViewById(R.id.player_label)
        videoPlayer = ExoVideoPlayer(ViewUtils.getContext(this))
        presenter = AudioPlayerPresenterImpl(
            this,
            ProviderRegistry.retrofitApi,
            ProviderRegistry.appData
        )
        // Handler() binds to the looper of the thread that builds this view, and the same handler
        // is shared with the presenter.
        uiHandler = Handler()
        presenter.setHandler(uiHandler)

        playingMediaModel = PlayingMediaModel()
    }

    /**
     * Loads the given playlist into the player.
     */
    fun loadPlaylist(playlistBean: PlaylistBean, backup: Int) {
        presenter.setPlaylist(playlistBean, backup)
    }

    /**
     * Wraps one AudioBean in a one-item playlist built through PlaylistMapper from a new
     * PlaylistRespVo, then hands it to the presenter with backup 0.
     */
    fun setMedia(audioBean: AudioBean) {
        val respVo = PlaylistRespVo()
        val playlist = ArrayList<AudioBean>(1)
        playlist.add(audioBean)
        val playlistBean = PlaylistMapper.toPlaylistBean(respVo)
        playlistBean.playlist = playlist

        presenter.setPlaylist(playlistBean, 0)
    }

    fun playItemAt(position: Int, playImmediately: Boolean, startPosition: Long) {
        presenter.playItemAt(position, playImmediately, startPosition)
    }

    /**
     * get current media  model
     */
    fun getPlayingMediaModel(): PlayingMediaModel = playingMediaModel

    /**
     * Sets the listener for playback events.
     */
    fun setPlaybackListener(listener: ExoVideoPlayer.PlayerEventListener) {
        presenter.setPlayerListener(listener)
    }

    fun setDataLoadListener(listener: AudioNewsView.NewsContentCallback) {
        presenter.setViewListener(listener)
    }

    /**
     * Read from the presenter on each access, not stored in this view.
     */
    val contentPosition: Long
        get() = presenter.getCurrentPosition()

    fun isPlaying() = presenter.isStarted()

    /**
     * Prepares from position 0.
     */
    override fun onPrepare() {
        prepareFrom(0)
    }

    fun prepareFrom(position: Long) {
        presenter.prepareFrom(position)
    }

    override fun onStart() {
        presenter.onStart()
    }

    fun playFrom(position: Long) {
        presenter.playFrom(position)
    }

    override fun onPause() = presenter.onPause()

    override fun onStop() = presenter.onStop()

    override fun onDestroy() {
        presenter.onDestroy()
        // Detaches the scrub listener that initViews added to the time bar.
        timeBar?.removeListener(controlsListener)
    }

    fun resetMediaBrowser() {
        presenter.reset()
    }

    override fun setPlaying(isPlaying: Boolean) {
        // Inverted, so isPlaying true gives isSelected false, and the next click takes the pause
        // branch in onClick.
        playButton?.isSelected = !isPlaying
    }

    override fun setControlsVisible(enablePreviousButton: Boolean, enableNextButton: Boolean) {
        prevButton?.isEnabled = enablePreviousButton
        nextButton?.isEnabled = enableNextButton
    }

    /**
     * Position becomes text and both position and buffered position go to the time bar, in the
     * same units as the duration given to seekTo.
     */
    override fun setProgress(position: Long, bufferedPosition: Long) {
        positionText?.text = DateTimeHelper.formatDuration(position, true)
        timeBar?.setPosition(position)
        timeBar?.setBufferedPosition(bufferedPosition)
    }

    override fun seekTo(duration: Long) {
        // Sets only the total duration, shown as text and used as the time bar's range.
        durationText?.text = DateTimeHelper.formatDuration(duration, true)
        timeBar?.setDuration(duration)
    }

    /**
     * isRepeat decides whether the speaker button is shown at all; autoPlay sets its selected
     * state even while it is hidden.
     */
    override fun setRepeatEnabled(isRepeat: Boolean, autoPlay: Boolean) {
        if (isRepeat) {
            speakerButton?.visibility = View.VISIBLE
        } else {
            speakerButton?.visibility = View.GONE
        }
        speakerButton?.isSelected = autoPlay
    }

    override fun showTitle(title: String?) {
        mediaTitleView?.text = title
    }

    /**
     * isNext decides whether the label is shown; switchNextButton sets its selected state either
     * way.
     */
    override fun setNextEnabled(isNext: Boolean, switchNextButton: Boolean) {
        if (isNext) {
            labelView?.visibility = View.VISIBLE
        } else {
            labelView?.visibility = View.GONE
        }
        labelView?.isSelected = switchNextButton
    }

    override fun hidePlayer() {
        // Any earlier toast from this view is cancelled first, so repeated errors do not queue up.
        toast?.cancel()
        toast = Toast.makeText(context.applicationContext, R.string.audio_player_error, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Sets the media browser and passes it to the presenter.
     */
    fun setMediaBrowser(browser: AudioPlayer3) {
        this.mediaBrowser = browser
        presenter.setBrowser(browser)
    }

    /**
     * Stores the playing list id and media.
     */
    override fun updateProgress(currentPlaylistId: Long, audioBean: AudioBean?) = playingMediaModel.setPlayingMedia(
            currentPlaylistId, audioBean
    )

    /**
     * Stores the listener instead of registering it on this frame; ControlsListener.onClick calls
     * it after handling a control click.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) = this.also { clickListener = listener }.run { Unit }

    fun setGaTracker(tracker: AudioNewsView.AudioCallback?) {
        gaTracker = tracker
    }

    /**
     * Logs an analytics event only for play, pause, previous and next; every other PlayerEvent is
     * ignored.
     */
    override fun setPlayerState(videoAction: PlayerEvent) {
        when (videoAction) {
            PlayerEvent.PLAY -> Analytics2.logEvent(
                resources.getString(R.string.ga_voice_play_component),
                resources.getString(R.string.ga_video_action_play)
            )
            PlayerEvent.PAUSE -> Analytics2.logEvent(
                resources.getString(R.string.ga_voice_play_component),
                resources.getString(R.string.ga_video_action_pause)
            )
            PlayerEvent.PREV_VIDEO -> Analytics2.logEvent(
                resources.getString(R.string.ga_voice_play_component),
                resources.getString(R.string.ga_video_action_prev_video)
            )
            PlayerEvent.NEXT_VIDEO -> Analytics2.logEvent(
                resources.getString(R.string.ga_voice_play_component),
                resources.getString(R.string.ga_video_action_next_video)
            )
            else -> {
            }
        }
    }

    /**
     * Forwards to the tracker set by setGaTracker; with no tracker the call does nothing, as in
     * the two methods below.
     */
    override fun playAudioWithListener(audioBean: AudioBean?, videoAction: PlayerEvent) {
        gaTracker?.onAudioReadyWithCallback(
                audioBean,
                videoAction
        )
    }

    override fun playAudioAtSpeed(audioBean: AudioBean?, videoAction: PlayerEvent, speed: Float) {
        gaTracker?.onAudioReadyAtSpeed(
                audioBean,
                videoAction,
                speed
        )
    }

    override fun playAudio(audioBean: AudioBean?) {
        gaTracker?.onAudioReady(audioBean)
    }

    fun sleep() {
        presenter.sleep()
    }

    fun wake() {
        presenter.wake()
    }

    /**
     * Restores the player state.
     */
    fun restoreState(playerStateBean: PlayerStateBean) {
        presenter.setPlayerState(playerStateBean)
    }

    /**
     * return video playback status
     */
    fun isPlayerReady(): Boolean {
        // Reports the presenter's isPlaying, while isPlaying() in this class reports isStarted.
        return presenter.isPlaying()
    }

    /**
     * Handles both button clicks and time-bar scrubbing, so one instance is registered on every
     * control in initViews and removed from the time bar in onDestroy.
     */
    private inner class ControlsListener : View.OnClickListener, TimeBar.OnScrubListener {

        /* TimeBar.OnScrubListener */

        override fun onScrubStart(timeBar: TimeBar?, position: Long) {
        }

        /**
         * Each move already sends the position to the presenter, not only the final stop.
         */
        override fun onScrubMove(timeBar: TimeBar?, position: Long) {
            positionText?.text = DateTimeHelper.formatDuration(position, true)
            this@AudioPlayer.presenter.setPosition(position)
        }

        override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
            // A cancelled scrub returns before logging or setting a final position; positions sent
            // during onScrubMove stay applied.
            if (canceled) return
            Analytics2.logEvent(
                resources.getString(R.string.ga_voice_play_component),
                resources.getString(R.string.ga_video_action_seek)
            )
            this@AudioPlayer.presenter.setPosition(position)
        }

        /* OnClickListener */

        override fun onClick(view: View?) {
            if (view == null) return

            when (view.id) {
                // The branch follows selection: a selected (paused) button logs PLAY and calls
                // play, otherwise PAUSE and pause; the button itself changes only when the
                // presenter calls setPlaying.
                R.id.player_play_button -> if (view.isSelected) {
                    setPlayerState(PlayerEvent.PLAY)
                    presenter.play()
                } else {
                    setPlayerState(PlayerEvent.PAUSE)
                    presenter.pause()
                }
                R.id.player_prev_button -> {
                    setPlayerState(PlayerEvent.PREV_VIDEO)
                    presenter.playPrevious()
                }
                R.id.player_next_button -> {
                    setPlayerState(PlayerEvent.NEXT_VIDEO)
                    presenter.playNext()
                }
                R.id.player_speaker_button -> {
                }
                R.id.player_media_title -> {
                    Analytics2.logEvent(
                        resources.getString(R.string.ga_voice_play_direct_to),
                        null
                    )
                }
            }
            // Runs after the internal handling for every non-null clicked view, including ids not
            // matched above.
            clickListener?.onClick(view)
        }
    }

    /**
     * Model holding current playing list id, and media bean
     */
    class PlayingMediaModel : Observable() {
        var playlistId: Long = 0L
            private set
        var audioBean: AudioBean? = null
            private set

        /**
         * Update current playing list id and media bean
         */
        fun setPlayingMedia(currentPlaylistId: Long, audioBean: AudioBean?) {
            // Marks the model changed only when the list id or the bean differs, with the bean
            // compared by equals.
            if (playlistId != currentPlaylistId || this.audioBean != audioBean) {
                playlistId = currentPlaylistId
                this.audioBean = audioBean
                setChanged()
            }
            if (hasChanged()) {
                Logger.logDebug(
                        "PlayingMediaModel",
                        "[setPlayingMedia] changed, list id:",
                        currentPlaylistId,
                        ", audioBean id: ",
                        audioBean?.id
                )
            }
            // Observable notifies only after setChanged and then clears the flag, so sending the
            // same pair, e.g. (5, bean) twice, notifies observers once.
            notifyObservers()
        }
    }

    companion object {

        /**
         * Values of the layout attribute read in initViews.
         */
        const private val AUDIO_PLAYER_SINGLE = 0
        const private val AUDIO_PLAYER_MULTIPLE = 1
    }
}
