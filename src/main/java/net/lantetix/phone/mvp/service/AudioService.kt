/*
 * Runs background audio playback of news items as a media browser service: other components drive
 * it with start intents built by createIntent or sendIntent, or through the media session's
 * transport callbacks, and it answers with session events. A prepare intent stores the AudioBean
 * and plays its mediaUrl directly; when that URL is empty it fetches news content by id and type,
 * caches the resolved Uri, and reloads. Player callbacks from ExoVideoPlayer flow through
 * updatePlaybackState into the published PlaybackStateCompat, then into session metadata and the
 * notification. Audio focus is requested on every play; the headset receivers are registered once
 * focus is granted and are removed, together with focus, in stopPlayback.
 */
package net.lantetix.phone.mvp.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.MediaPlayer
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserServiceCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.SparseArray
import com.google.android.exoplayer2.Timeline
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.LinkedHashMap
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.responsevo.NewsContentMapper
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo
import net.lantetix.phone.mvp.model.api.NewsApi
import net.lantetix.phone.mvp.model.api.NewsApi2
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.receiver.AudioControlReceiver
import net.lantetix.phone.helper.AudioNotificationManager
import net.lantetix.phone.util.BeaconReporter
import net.lantetix.phone.util.CountryHelper
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.ExoVideoPlayer

/**
 * Acts as its own audio focus listener and as the player's event listener, so focus changes and
 * player state changes arrive directly in the overrides below.
 */
class AudioService : MediaBrowserServiceCompat(), AudioManager.OnAudioFocusChangeListener, ExoVideoPlayer.PlayerEventListener {

    companion object {
        private val TAG: String = AudioService::class.java.simpleName

        // Events
        val playerStateChangedEvent = "EVENT_PLAYER_STATE_CHANGED"
        val positionDiscontinuityEvent = "EVENT_POSITION_DISCONTINUITY"
        val playerErrorEvent = "EVENT_PLAYER_ERROR"
        val skipBackwardEvent = "EVENT_PLAYER_SKIP_BACKWARD"
        val skipForwardEvent = "EVENT_PLAYER_SKIP_FORWARD"
        val replayEvent = "EVENT_PLAYER_REPLAY"
        val newsContentLoadedEvent = "EVENT_NEWS_CONTENT_LOADED"
        val notificationControllerEvent = "EVENT_NOTIFICATION_CONTROLLER"
        /**
         * Bundle key under which sendControllerAction stores the intent action that triggered a
         * notificationControllerEvent.
         */
        val controllerActionKey = "KEY_CONTROLLER_ACTION"

        /**
         * 對AudioService發出指令
         * @param context
         * @param action Intent動作
         * @see IntentFactory
         */
        fun sendIntent(context: Context, action: String) {
            // A refused service start is logged and reported instead of propagating to the caller.
            try {
                // The platform throws IllegalStateException from startService when the app may not
                // start a service from the background.
                context.startService(createIntent(context, action))
            } catch (e: IllegalStateException) {
                Logger.logDebug("AudioService", e, "[sendIntent] action: $action")
                BeaconReporter.logException(e)
            } catch (e: SecurityException) {
                Logger.logDebug("AudioService", e, "[sendIntent] action: $action")
                BeaconReporter.logException(e)
            }
        }

        fun createIntent(context: Context, action: String): Intent {
            val intent = Intent(context, AudioService::class.java)
            intent.action = action
            return intent
        }
    }

    private lateinit var audioManager: AudioManager
    private lateinit var mediaNotificationManager: AudioNotificationManager
    private lateinit var playbackState: PlaybackStateCompat
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var dataProvider: ApiConfigProvider
    private lateinit var retrofitApi: IEtRetrofitApi
    private lateinit var localProvider: IEtPreference
    private lateinit var newsApiModel: NewsApi2
    private lateinit var switchSoundPlayer: MediaPlayer
    private lateinit var headsetReceiver: HeadsetReceiver
    private lateinit var playerWrapper: ExoVideoPlayer

    /**
     * The item most recently prepared; onNewsContentLoaded compares late responses against it, and
     * it is also copied into the playback state extras and the notification.
     */
    private var currentBean: AudioBean? = null
    /**
     * Set on a focus loss only when audio was actually playing, so a later focus gain resumes
     * playback just once.
     */
    private var resumeOnFocusGain = false
    /**
     * Guards registerHeadsetReceivers and unregisterHeadsetReceivers so the receiver is neither
     * registered twice nor unregistered while not registered, which the platform rejects with an
     * exception.
     */
    private var receiversRegistered = false
    /**
     * -1 means no ducking is in effect; any other value is the music stream volume to restore on
     * focus gain.
     */
    private var volumeBeforeDuck = -1
    private var hasPrevious = false
    private var hasNext = false
    private var keepAlive = false

    private val rootId = TAG
    private val volumeDuckRatio = 0.8f
    /**
     * Actions offered in every published state; updatePlaybackState adds either PLAY or PAUSE on
     * top of these.
     */
    private val baseActions = PlaybackStateCompat.ACTION_SEEK_TO or
            PlaybackStateCompat.ACTION_FAST_FORWARD or
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
            PlaybackStateCompat.ACTION_REWIND or
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT
    private val notificationRequestCode = 10
    /**
     * Resolved media URIs, keyed first by the bean's type and then by its id; each inner map is
     * created lazily in cacheUri and capped at cacheSize entries.
     */
    private val mediaUrlCache = SparseArray<LinkedHashMap<Long, Uri>>()
    // player state as reported by the player wrapper, starts idle
    private var playerState: Int = 1
    private val cacheSize = 100
    private val callManager = CompositeCall()

    /**
     * Every lateinit field is assigned here, so no command or callback may touch them before
     * onCreate finishes.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.logDebug(TAG, "[onCreate]: ")

        switchSoundPlayer = MediaPlayer.create(this, R.raw.switch_sound)

        dataProvider = ProviderRegistry.appData
        retrofitApi = ProviderRegistry.retrofitApi
        localProvider = ProviderRegistry.preference

        // Models
        newsApiModel = NewsApi(TAG)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mediaNotificationManager = AudioNotificationManager(this)

        playbackState = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f)
            .build()

        mediaSession = MediaSessionCompat(this, TAG)
        // Publishing the session token lets media browser clients connect to this session.
        sessionToken = mediaSession.sessionToken
        mediaSession.setSessionActivity(createContentIntent(this))
        mediaSession.setCallback(MediaSessionCallback())
        // These flags ask the session to receive media buttons and transport controls, which
        // MediaSessionCallback then routes to play, pause, seek and the skip events.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.isActive = true
        mediaSession.setPlaybackState(playbackState)

        headsetReceiver = HeadsetReceiver()

        playerWrapper = ExoVideoPlayer(this)
        playerWrapper.addPlayerListener(this)
    }

    override fun onDestroy() {
        Logger.logDebug(TAG, "[onDestroy]: ")

        // Drops receivers, notification and audio focus before the player is released, then
        // publishes the last known player state once more.
        stopPlayback(true)
        updatePlaybackState(playerState)

        switchSoundPlayer.release()

        playerWrapper.removePlayerListener(this)
        playerWrapper.release()

        mediaSession.release()
        callManager.cancelAll()

        // clear the cache in the end
        mediaUrlCache.clear()
    }

    /**
     * Dispatches on the intent action; intents without an action are ignored, and START_NOT_STICKY
     * keeps the system from recreating the service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.action != null) {
            val action = intent.action
            Logger.logDebug(TAG, "[onStartCommand]: intent action=$action")
            if (action == IntentFactory.ACTION_PREPARE) {
                // The has-prev and has-next flags are read before the bean check, so they change
                // even when the bean is missing; they later decide which skip buttons the
                // notification enables.
                val bean = intent.getParcelableExtra<AudioBean>("net.lantetix.ETStarCN.key_audio_source")
                hasPrevious = intent.getBooleanExtra("net.lantetix.ETStarCN.key_audio_has_prev", false)
                hasNext = intent.getBooleanExtra("net.lantetix.ETStarCN.key_audio_has_next", false)
                val seekPosition = intent.getLongExtra("net.lantetix.ETStarCN.key_audio_seek", 0)
                if (bean != null) {
                    currentBean = bean
                    loadAudio(bean, seekPosition)
                } else {
                    Logger.logError(TAG, "[onStartCommand]: no valid bean")
                    onPlayerError(1)
                }

            } else if (action == IntentFactory.ACTION_PLAY) {
                // Play, pause and the two seek actions first announce the triggering action as a
                // notificationControllerEvent and then act on it.
                sendControllerAction(action)
                play()

            } else if (action == IntentFactory.ACTION_PAUSE) {
                sendControllerAction(action)
                pause()

            } else if (action == IntentFactory.ACTION_SEEK_TO) {
                val seekPosition = intent.getLongExtra("net.lantetix.ETStarCN.key_audio_seek", 30)
                seekTo(seekPosition)

            } else if (action == IntentFactory.ACTION_RELEASE) {
                stopPlayback(true)
                // Stops the service after releasing only when keepAlive is false.
                if (!keepAlive) {
                    stopSelf()
                }

            } else if (action == IntentFactory.ACTION_SEEK_FORWARD) {
                sendControllerAction(action)
                sendSkipForward()

            } else if (action == IntentFactory.ACTION_SEEK_BACKWARD) {
                sendControllerAction(action)
                sendSkipBackward()
                
            } else if (action == IntentFactory.ACTION_SET_AUTO_PLAY) {
                val mode = intent.getBooleanExtra("net.lantetix.ETStarCN.key_audio_play_when_ready", true)
                playerWrapper.setPlayWhenReady(mode)

            } else if (action == IntentFactory.ACTION_SET_MUTE) {
                val mute = intent.getBooleanExtra("net.lantetix.ETStarCN.key_audio_mute", false)
                playerWrapper.setMuted(mute)

            } else if (action == IntentFactory.ACTION_REPLAY) {
                sendReplay()
            }
        }

        return Service.START_NOT_STICKY
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot? {
        Logger.logDebug(TAG, "[onGetRoot]: clientPackageName=$clientPackageName, clientUid=$clientUid, rootHints=$rootHints")
        return MediaBrowserServiceCompat.BrowserRoot(rootId, null)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    override fun onAudioFocusChange(result: Int) {
        Logger.logDebug(TAG, "[onAudioFocusChange]: result code: $result")

        when(result) {
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Resume is remembered only when the published session state is PLAYING and the
                // player still wants to play, so a pause caused by focus loss is not confused with
                // a pause the user chose.
                resumeOnFocusGain = playbackState.state == PlaybackState.STATE_PLAYING && isPlayerPlaying()
                pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                volumeBeforeDuck = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // Lowers the music stream to 80 percent, truncating: a volume of 7 becomes 5,
                // since 7 * 0.8 = 5.6.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeBeforeDuck * volumeDuckRatio ).toInt(), 0)
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Restores the volume saved before ducking and resets the sentinel, so a second
                // gain does not restore it again.
                if (volumeBeforeDuck > -1)
                {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeDuck, 0)
                    volumeBeforeDuck = -1
                }

                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false
                    play()
                }
            }
        }
    }

    override fun onTracksChanged() {
        // do nothing
    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
        // do nothing
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Logger.logDebug(TAG, "[onStateChanged]: playWhenReady=$playWhenReady, state=$playbackState")

        // The session playback state is refreshed first, so the metadata and notification built
        // below see the new playerState.
        updatePlaybackState(playbackState)

        when(playbackState) {
            1 -> { // idle
                updateMetadataAndNotification()
            }
            4 -> { // ended
                // The switch sound is played whenever a track reaches the ended state;
                // onPlayerError plays it as well.
                switchSoundPlayer.start()
                updateMetadataAndNotification()
            }
            3 -> { // ready
                updateMetadataAndNotification()
            }
            else -> {
                // do nothing
            }
        }

        val bundle = Bundle()
        bundle.putBoolean("net.lantetix.ETStarCN.key_audio_play_when_ready", playWhenReady)
        bundle.putInt("net.lantetix.ETStarCN.key_audio_playback_state", playbackState)
        // Forwards the raw player values to session clients, whatever the state, including states
        // that skipped the metadata update.
        mediaSession.sendSessionEvent(playerStateChangedEvent, bundle)
    }

    override fun onPlayerError(error: Int) {
        Logger.logError(TAG, "[onError]: $error")
        switchSoundPlayer.start()

        val bundle = Bundle()
        bundle.putInt("net.lantetix.ETStarCN.key_audio_error_num", error)
        mediaSession.sendSessionEvent(playerErrorEvent, bundle)

    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        mediaSession.sendSessionEvent(positionDiscontinuityEvent, null)
    }


    /**
     * Returns the state last published by updatePlaybackState, not the player's own state number.
     */
    fun getPlaybackState(): Int {
        return playbackState.state
    }

    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // do nothing
    }

    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onSeekTo(pos: Long) {
            seekTo(pos)
        }
        
        override fun onPlay() {
            play()
        }

        override fun onPause() {
            pause()
        }

        /**
         * A stop command from the session stops the player wrapper through skipPrevious.
         */
        override fun onStop() {
            skipPrevious()
        }

        /**
         * Skip commands only emit session events; choosing the next or previous item is left to
         * whoever listens for them.
         */
        override fun onSkipToPrevious() {
            sendSkipBackward()
        }

        override fun onSkipToNext() {
            sendSkipForward()
        }
    }

    inner class HeadsetReceiver : BroadcastReceiver() {

        /**
         * Plug state value that means unplugged; a matching state extra pauses playback.
         */
        private var plugState = 0

        override fun onReceive(context: Context?, intent: Intent?) {
            // The headset plug broadcast is sticky, so registering during play() immediately
            // delivers the last state; skipping that replay keeps a just-started playback from
            // pausing at once.
            if (isInitialStickyBroadcast)
            {
                return
            }

            val action = intent?.action
            Logger.logDebug(TAG, "[onReceive]: HeadsetReceiver Action: $action")

            when (action) {
                Intent.ACTION_HEADSET_PLUG -> {
                    val state = intent!!.getIntExtra("state", -1)
                    if (state == plugState) {
                        pause()
                        Logger.logDebug(TAG, "[onReceive]: Headset unplugged")

                    }
                }
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                    pause()
                }
            }
        }

    }

    /**
     * With no known Uri the content is requested from the network, and loadAudio is entered again
     * from onNewsContentLoaded after the result has been cached.
     */
    private fun loadAudio(bean: AudioBean, seek: Long) {
        val uri = resolveUri(bean)
        if (uri == null) {
            requestMediaContent(bean, seek)

        } else {
            val mediaSource = playerWrapper.createMediaSource(uri, 3)

            // The seek is set before prepare so playback starts from the requested position.
            playerWrapper.seekTo(seek)
            playerWrapper.prepare(mediaSource, false, true)
        }
    }

    /**
     * A non-empty mediaUrl wins; otherwise the cache is consulted by type and id, and a null
     * result means the URL has never been fetched.
     */
    private fun resolveUri(bean: AudioBean): Uri? {
        return if (TextUtils.isEmpty(bean.mediaUrl)) {
            val type : Int = bean.type.toInt()
            mediaUrlCache.get(type)?.get(bean.id)

        } else {
            Uri.parse(bean.mediaUrl)
        }
    }

    private fun requestMediaContent(bean: AudioBean, seek: Long) {
        val id = bean.id
        val type = bean.type

        // Requests need a non-zero id and type; otherwise only a warning is logged and nothing is
        // played or reported.
        if (id != 0L && type != 0.toShort()) {
            // Pending requests tracked by callManager are cancelled before the new one is issued.
            callManager.cancelAll()
            newsApiModel.loadNewsContent(id, type, CountryHelper.getChinaCountryCode(),
                callManager, object : Callback<NewsContentRespVo> {
                    override fun onFailure(call: Call<NewsContentRespVo>, t: Throwable) {
                        // A failed request passes a null body, which onNewsContentLoaded turns
                        // into player error 8.
                        onNewsContentLoaded(id, type, null, 0)
                    }
    
                    override fun onResponse(call: Call<NewsContentRespVo>,
                                            response: Response<NewsContentRespVo>) {
                        onNewsContentLoaded(id, type, response.body(), seek)
                    }
    
                })

        } else {
            Logger.logWarn(TAG, "[requestMediaContent]: invalid id or type")
        }

    }

    private fun onNewsContentLoaded(id: Long, type: Short, vo: NewsContentRespVo?, seek: Long) {
        if (vo != null) {
            val playerBean = NewsContentMapper.toNewsContentBean(vo)
            // An empty URL is cached as Uri.EMPTY, so resolveUri later finds a value and does not
            // request the same item again.
            if (TextUtils.isEmpty(playerBean.mediaUrl)) {
                cacheUri(id, type.toInt(), Uri.EMPTY)
            }
            else {
                val uri = Uri.parse(playerBean.mediaUrl)
                cacheUri(id, type.toInt(), uri)
                val bundle = Bundle(1)
                bundle.putShort("kind", type)
                bundle.putSerializable("key_news_item", playerBean)
                // Only a non-empty URL triggers the newsContentLoadedEvent, carrying the type
                // under kind and the mapped bean.
                mediaSession.sendSessionEvent(newsContentLoadedEvent, bundle)
            }

            // A response for an item other than the current bean only fills the cache; playback is
            // reloaded only when id and type still match, for example when the user has moved to
            // another item before the response arrived.
            if (currentBean != null && currentBean!!.id == id && currentBean!!.type == type) {
                // The Uri was cached above, so this loadAudio call resolves it from the cache
                // instead of issuing another request; the saved seek is applied afterwards through
                // seekPlayerTo.
                currentBean?.let { loadAudio(it, 0) }
                seekPlayerTo(seek)
                if (isPlayerPlaying()) {
                    play()
                }
            }

        } else {
            onPlayerError(8)
        }
    }

    private fun play() {
        Logger.logDebug(TAG, "[play]: Play called")
        // Playback starts only if focus is granted; a refusal is logged and the player is left as
        // it was.
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            registerHeadsetReceivers()
            playerWrapper.play()
        } else {
            Logger.logDebug(TAG, "[play]: Audiofocus not granted, result code: $result")
        }
    }

    private fun pause() {
        // Pausing keeps both audio focus and the headset receivers, so an unplug or focus change
        // can still reach a paused service.
        playerWrapper.pause()
    }

    private fun skipPrevious() {
        playerWrapper.stop()
    }

    /**
     * Unregisters the receivers and abandons focus in every case; the notification is removed only
     * when stopNotification is true.
     */
    private fun stopPlayback(stopNotification: Boolean) {
        unregisterHeadsetReceivers()

        if (stopNotification) {
            mediaNotificationManager.stopNotification()
        }
        
        audioManager.abandonAudioFocus(this)
    }

    private fun seekPlayerTo(position: Long) {
        val currentPosition = playerWrapper.getCurrentPosition()
        Logger.logDebug(TAG, "[seekPlayerTo]: Current position: $currentPosition")
        Logger.logDebug(TAG, "[seekPlayerTo]: Seek To: $position")

        playerWrapper.seekTo(position)
    }

    private fun seekTo(position: Long) {
        seekPlayerTo(position)
    }

    private fun isPlayerPlaying(): Boolean {
        // Reports the player's play-when-ready flag, which is true while playback is only
        // buffering or waiting to resume, too.
        return playerWrapper.getPlayWhenReady()
    }

    private fun cacheUri(id: Long, type: Int, uri: Uri) {
        var idUriMap: LinkedHashMap<Long, Uri>? = mediaUrlCache[type]
        if (idUriMap == null) {
            // The capacity argument is only an initial size hint; the limit comes from
            // removeEldestEntry.
            idUriMap = object : LinkedHashMap<Long, Uri>(cacheSize) {

                override fun removeEldestEntry(eldest: Map.Entry<Long, Uri>): Boolean {
                    // Evicts the oldest inserted id once the map exceeds cacheSize: inserting a
                    // 101st distinct id drops the first one, while re-inserting an existing id
                    // keeps its original position.
                    return size > cacheSize
                }
            }

            mediaUrlCache.put(type, idUriMap)
        }

        idUriMap.put(id, uri)
    }

    /**
     * Maps the player's numbers to session states: 2 is CONNECTING with PAUSE offered, 3 is
     * PLAYING or PAUSED depending on play-when-ready, 4 is STOPPED, and any other value is NONE;
     * the non-playing states offer PLAY.
     */
    private fun updatePlaybackState(state: Int) {
        val currentPosition = playerWrapper.getCurrentPosition()
        // playerState is stored here for later use by onDestroy and the replay check in
        // updateMetadataAndNotification.
        playerState = state
        val sessionState: Int
        val mediaActions: Long
        when (state) {
            2 -> { // buffering
                sessionState = PlaybackState.STATE_CONNECTING
                mediaActions = baseActions or PlaybackState.ACTION_PAUSE
            }
            3 -> { // ready
                if (isPlayerPlaying()) {
                    sessionState = PlaybackState.STATE_PLAYING
                    mediaActions = baseActions or PlaybackState.ACTION_PAUSE
                } else {
                    sessionState = PlaybackState.STATE_PAUSED
                    mediaActions = baseActions or PlaybackState.ACTION_PLAY
                }
            }
            4 -> { // ended
                sessionState = PlaybackState.STATE_STOPPED
                mediaActions = baseActions or PlaybackState.ACTION_PLAY
            }
            else -> {
                sessionState = PlaybackState.STATE_NONE
                mediaActions = baseActions or PlaybackState.ACTION_PLAY
            }
        }

        val bundle = Bundle()
        // The current bean travels in the state extras so controllers can tell which item the
        // state belongs to.
        bundle.putParcelable("net.lantetix.ETStarCN.key_audio_source", currentBean)

        playbackState = PlaybackStateCompat.Builder()
            .setState(sessionState, currentPosition, 1.0f)
            .setExtras(bundle)
            .setActions(mediaActions)
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    private fun updateMetadataAndNotification() {
        val title = currentBean?.title ?: ""
        // Duration is read from the player at each update, so it matches the player at ready and
        // may differ at idle, before any media is loaded.
        val duration = playerWrapper.getDuration()

        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
            .build()
        mediaSession.setMetadata(metadata)

        mediaNotificationManager.setCurrentAudio(currentBean)
        mediaNotificationManager.setSeekForwardEnabled(hasNext)
        mediaNotificationManager.setSeekBackwardEnabled(hasPrevious)
        // Replay is offered only at the end of the last item: with hasNext false and playerState 4
        // it is enabled, and any following item hides it.
        mediaNotificationManager.setReplayEnabled(!hasNext && playerState == 4)
        mediaNotificationManager.startNotification(mediaSession)
    }

    private fun registerHeadsetReceivers() {
        if (!receiversRegistered) {
            // register headset plug receiver
            registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))

            // register becoming noisy receiver
            registerReceiver(headsetReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            receiversRegistered = true
        }
    }

    private fun unregisterHeadsetReceivers() {
        if (receiversRegistered) {
            unregisterReceiver(headsetReceiver)
            receiversRegistered = false
        }
    }

    /**
     * Used as the session activity, it broadcasts to AudioControlReceiver under request code 10,
     * and FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent.
     */
    private fun createContentIntent(context: Context): PendingIntent {
        val audioControlReceiver = ComponentName(context, AudioControlReceiver::class.java)
        val intent = Intent()
        intent.component = audioControlReceiver

        return PendingIntent.getBroadcast(context, notificationRequestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun sendSkipForward() {
        mediaSession.sendSessionEvent(skipForwardEvent, null)
    }

    private fun sendSkipBackward() {
        mediaSession.sendSessionEvent(skipBackwardEvent, null)
    }

    private fun sendReplay() {
        mediaSession.sendSessionEvent(replayEvent, null)
    }

    /**
     * Lets session clients see which intent action was just received, before the service acts on
     * it.
     */
    private fun sendControllerAction(action: String?) {
        val bundle = Bundle()
        bundle.putString(controllerActionKey, action)
        mediaSession.sendSessionEvent(notificationControllerEvent, bundle)
    }

}
