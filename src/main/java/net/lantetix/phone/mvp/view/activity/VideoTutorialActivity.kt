/*
 * Plays one tutorial video whose URL and title come from intent extras, preferring a locally
 * cached copy of the file. onCreate builds a VideoBean, configures the player and asks the
 * presenter to play, handing it a CacheLookupTask and a CacheSaveTask that share one
 * AdCacheManager. The LabelView methods, exposed to the presenter that is constructed with this
 * activity, decide the player's source: setLabel plays a path at once, clearLabel plays the
 * current playUrl, and appendLabel only records a saved path that onPlayerStateChanged later swaps
 * in. Stabilized orientation and FULLSCREEN control visibility both drive enterFullScreen and
 * exitFullScreen, whose isFullscreen flag is read by the control and back-press handlers. onPause
 * stores the playback position, which onStart restores.
 */
package net.lantetix.phone.mvp.view.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import kotlinx.android.synthetic.main.main_video_tutorial.*
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper
import net.lantetix.phone.mvp.presenter.IVideoTutorialPresenter
import net.lantetix.phone.mvp.presenter.impl.VideoTutorialPresenterImpl
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.LabelView
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView
import net.lantetix.phone.modules.AdCacheManager
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.OrientationDetector

class VideoTutorialActivity : MainPageActivity(), VideoPlaybackView.ComponentCallback, VideoPlaybackView.ControlListener, VideoPlaybackView.PlaybackCallback, LabelView, OrientationDetector.OrientationListener {

    /**
     * Specifies whether current status is fullscreen.
     */
    private var isFullscreen: Boolean = false

    /**
     * Presenter for tutorial.
     */
    private lateinit var presenter: IVideoTutorialPresenter

    /**
     * Flag whether or not the activity is just resumed from pausing.
     */
    private var resumeFromPause: Boolean = false

    /**
     * Last playback position.
     */
    private var lastPosition: Long = 0

    private lateinit var orientationManager: OrientationDetector

    /**
     * True while a path from appendLabel sits in videoBean.playUrl but has not yet been handed to
     * the player. setLabel clears it.
     */
    private var labelReady: Boolean = false

    private lateinit var videoBean: VideoBean

    /**
     * Filled once in onCreate and read by exitFullScreen, so the half-screen size follows the
     * display metrics taken at creation.
     */
    private val screen = DisplayMetrics()

    override fun getToolbarStyle(): Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_video_tutorial)

        // Must run before the enterFullScreen or exitFullScreen call at the end of onCreate, which
        // sizes the player from screen.
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(screen)

        presenter = VideoTutorialPresenterImpl(this, ProviderRegistry.retrofitApi)
        // Registered and enabled here so onOrientationStabilized receives rotations. onDestroy
        // disables it.
        orientationManager = OrientationDetector(this, 0)
        orientationManager.addListener(this)
        orientationManager.enable()

        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)

        // data initialization
        val videoUrl = intent.getStringExtra("net.lantetix.ETStarCN.DataString")
        val videoTitle = intent.getStringExtra("title")
        header.setTitle(videoTitle)
        // The bean starts from an empty response object, and the fields below are then overwritten
        // with the intent's URL and title.
        videoBean = VideoBeanMapper.toVideoBean(FrBoBuTing005RespVo())
        // type 1: a native source, played from its playUrl as a file (the tutorial's mp4)
        videoBean.type = 1
        videoBean.playUrl = videoUrl
        videoBean.title = videoTitle

        player.applyControlState(VideoPlaybackView.ControlType.SHARE)
        player.applyControlState(VideoPlaybackView.ControlType.DANMAKU)
        player.applyControlState(VideoPlaybackView.ControlType.SOUND)
        player.setLiveMode(true, false)
        player.setComponentCallback(this)
        player.setPlaybackCallback(this)
        player.setPvHitEnabled(false)

        // starts play the video
        val manager = AdCacheManager(this, 0)
        // Within this class the player only gets its video list in setLabel or clearLabel, so
        // nothing plays until one of them runs.
        presenter.play(videoUrl, CacheLookupTask(videoUrl, manager), CacheSaveTask(videoUrl, manager))

        // To make sure that default scale type fits device (width / height ratio)
        val config = resources.configuration
        // FIXED_ORIENTATION_MODE leaves requestedOrientation untouched, so this only sets the
        // fullscreen flag, action bar and player size to match the current orientation.
        if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
            // portrait mode
            exitFullScreen(FIXED_ORIENTATION_MODE)
        } else {
            // landscape mode
            enterFullScreen(FIXED_ORIENTATION_MODE)
        }
    }

    override fun onStart() {
        super.onStart()
        // resumeFromPause is set only in onPause, so the first start skips this block and later
        // starts seek back to the position saved there.
        if (resumeFromPause) {
            // need to resume playback
            resumeFromPause = false
            player.onStart()
            player.setTrackStartPosition(lastPosition)
        }
        presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        // cache last position
        resumeFromPause = true
        // Read before player.onPause so the position is captured while the player still holds it.
        lastPosition = player.getTrackStartPosition()
        player.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        player.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()

        // disables orientation manager
        orientationManager.disable()
        orientationManager.removeListener(null)

        // releases the player preparation
        player.onDestroy()
    }

    /**
     * Stores the path in the bean and rebinds the player to a one-item list starting at index 0.
     */
    override fun setLabel(path: String) {
        Logger.logDebug(TAG, "[onCacheReady]: path = $path")
        // Cleared so onPlayerStateChanged does not re-apply the same cached path a second time.
        labelReady = false

        videoBean.playUrl = path
        player.setVideoList(mutableListOf(videoBean), 0 /*position*/)
    }

    /**
     * Plays whatever playUrl holds: the intent URL, unless appendLabel has already replaced it
     * with a saved path.
     */
    override fun clearLabel() {
        Logger.logDebug(TAG, "[onCacheError]: play online video instead")

        player.setVideoList(mutableListOf(videoBean), 0 /*position*/)
    }

    /**
     * Does not touch the player; playback already under way keeps its source until labelReady is
     * consumed.
     */
    override fun appendLabel(path: String) {
        Logger.logDebug(TAG, "[onCacheSaved]: the cached downloaded, path = $path")

        // Only records the cached path; the player keeps its current source until
        // onPlayerStateChanged swaps it in.
        labelReady = true
        videoBean.playUrl = path
    }

    override fun onOrientationStabilized(orientation: Int) {
        // landscape goes fullscreen, portrait goes back to half screen
        when (orientation) {
            // Any other value, reverse portrait for example, falls through to the empty branch and
            // changes nothing.
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> enterFullScreen(orientation)
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> exitFullScreen(orientation)
            else -> {
            }
        }
    }

    /**
     * orientation is either a screen orientation to request together with the resize, or
     * FIXED_ORIENTATION_MODE to resize only.
     */
    override fun enterFullScreen(orientation: Int) {
        // full screen
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()

        if (FIXED_ORIENTATION_MODE != orientation) {
            // requests for player rotation
            requestedOrientation = orientation
        }

        val params = player.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT

        isFullscreen = true
        // isFullscreen is updated before the BACK control state is applied, and onControlClick
        // allows BACK only while it is true.
        player.applyControlState(VideoPlaybackView.ControlType.BACK)
    }

    /**
     * Undoes enterFullScreen, shrinking the player to a 16:9 strip across the shorter screen side.
     */
    override fun exitFullScreen(orientation: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.show()

        if (FIXED_ORIENTATION_MODE != orientation) {
            // requests for window rotation
            requestedOrientation = orientation
        }

        // 16:9 player on the shorter screen side
        val width = if (screen.widthPixels < screen.heightPixels)
            screen.widthPixels
        else
            screen.heightPixels
        val params = player.layoutParams
        params.width = width
        // 0.5625 is 9/16. On a 1080x1920 screen, width is 1080 and height is 607, since 607.5 is
        // truncated by toInt; a 1920x1080 landscape screen gives the same size.
        params.height = (width * 0.5625f).toInt()

        isFullscreen = false
        player.applyControlState(VideoPlaybackView.ControlType.BACK)
    }

    override fun isFullScreen(): Boolean {
        return isFullscreen
    }

    /**
     * Returns true only for the listed controls, with BACK accepted only in fullscreen. Anything
     * else, bookmarking included, returns false.
     */
    override fun onControlClick(controlType: VideoPlaybackView.ControlType?): Boolean {
        return controlType == VideoPlaybackView.ControlType.PLAY ||
                controlType == VideoPlaybackView.ControlType.SEEK_BAR ||
                controlType == VideoPlaybackView.ControlType.FULLSCREEN ||
                controlType == VideoPlaybackView.ControlType.SOUND ||
                controlType == VideoPlaybackView.ControlType.IMAGE ||
                (controlType == VideoPlaybackView.ControlType.BACK && isFullscreen) ||
                controlType == VideoPlaybackView.ControlType.SHARE ||
                controlType == VideoPlaybackView.ControlType.LIVE_STATUS ||
                controlType == VideoPlaybackView.ControlType.ERROR_MSG
        // disable bookmarking
    }

    /**
     * Always false, whatever the control or bean.
     */
    override fun onControlItemClick(controlType: VideoPlaybackView.ControlType?, videoBean: VideoBean): Boolean {
        // do nothing, and just return false
        return false
    }

    override fun onControlLongPress(controlType: VideoPlaybackView.ControlType?): Boolean {
        // FULLSCREEN is claimed only in fullscreen; SOUND is claimed only while the presenter
        // reports the sound control is not hidden.
        return if (controlType == VideoPlaybackView.ControlType.FULLSCREEN) {
            isFullscreen
        } else controlType == VideoPlaybackView.ControlType.SOUND && !presenter.isSoundControlHidden()
        // disable bookmarking
    }

    /**
     * Showing FULLSCREEN enters fullscreen at the detector's current rotation, and hiding it
     * returns to half screen. SOUND visibility is only recorded.
     */
    override fun onControlVisibilityChanged(controlType: VideoPlaybackView.ControlType?, visible: Boolean) {
        if (controlType == VideoPlaybackView.ControlType.FULLSCREEN) {
            if (visible) {
                enterFullScreen(orientationManager.rotation)
            } else {
                // This value differs from FIXED_ORIENTATION_MODE, so exitFullScreen also sets
                // requestedOrientation.
                exitFullScreen(Configuration.ORIENTATION_PORTRAIT)
            }
        } else if (controlType == VideoPlaybackView.ControlType.SOUND) {
            // The presenter records whether the SOUND control is hidden.
            presenter.setSoundControlHidden(!visible)
        }
    }

    override fun onPlaylistEnded() {
        // do nothing to avoid disturb
    }

    override fun onPlaylistReload(position: Int, bean: VideoBean?) {
        // do nothing to avoid disturb
    }

    override fun onPlayerBound(position: Int, bean: VideoBean?) {
        // do nothing to avoid disturb
    }

    override fun onPlayerReady(playWhenReady: Boolean) {
        // do nothing to avoid disturb
    }

    override fun onPlaybackError(errorCode: Int) {
        // do nothing to avoid disturb
    }

    /**
     * In fullscreen, back only returns to half screen. A second press then takes the default path.
     */
    override fun onBackPressed() {
        // always exit fullscreen mode priority to quit
        if (isFullscreen) {
            exitFullScreen(Configuration.ORIENTATION_PORTRAIT)
        } else {
            super.onBackPressed()
        }
    }

    override fun onPlaybackEnded() {
        // do nothing to avoid disturb
    }

    override fun onProgressChanged(progress: Float) {
        // do nothing to avoid disturb
    }

    override fun onPlayerStateChanged(oldState: Int, newState: Int) {
        // Going from state 1 to 2 with a saved path pending rebinds the player through setLabel.
        // setLabel clears labelReady, so the swap happens only once per save.
        if (oldState == 1 && newState == 2 && labelReady) {
            Logger.logDebug(TAG, "[onPlayerStateChanged]: play second time and cache is also ready")
            setLabel(videoBean.playUrl)
        } else if (newState == 4) {
            // reset for replay on demand
            player.setTrackStartPosition(0)
        }
    }

    /**
     * doInBackground asks the cache manager for the URL's cached path off the main thread.
     * onPostExecute then reports onError for a null result and onSuccess otherwise, and drops the
     * result if no listener was set.
     */
    class CacheLookupTask(private val url: String, private val cacheManager: AdCacheManager) : AsyncTask<Void, Void, String>() {

        private var listener: LookupListener? = null

        fun setListener(listener: LookupListener?) {
            this.listener = listener
        }

        override fun doInBackground(vararg params: Void): String? {
            return cacheManager.getCachePath(url)
        }

        override fun onPostExecute(path: String?) {
            if (null == path) {
                listener?.onError()
            } else {
                listener?.onSuccess(path)
            }
        }

        interface LookupListener {

            fun onSuccess(path: String)

            fun onError()
        }

    }

    /**
     * setData must be called before the task runs. If the data is null or the task is cancelled,
     * the result is null, and onSaved still receives that null.
     */
    class CacheSaveTask(private val url: String, private val cacheManager: AdCacheManager) : AsyncTask<Void, Void, String>() {

        private var listener: SaveListener? = null

        private var data: ByteArray? = null

        fun setListener(listener: SaveListener?) {
            this.listener = listener
        }

        fun setData(data: ByteArray?) {
            this.data = data
        }

        override fun doInBackground(vararg params: Void): String? {
            return if (isCancelled || null == data) {
                null
            } else cacheManager.writeCache(url, data!!)
        }

        override fun onPostExecute(path: String?) {
            listener?.onSaved(path)
        }

        interface SaveListener {

            fun onSaved(path: String?)
        }
    }

    companion object {

        private val TAG = VideoTutorialActivity::class.java.simpleName

        // keeps the requested orientation unchanged
        private const val FIXED_ORIENTATION_MODE = -1
    }
}
