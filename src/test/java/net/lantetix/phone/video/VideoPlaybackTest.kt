package net.lantetix.phone.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.cast.framework.CastContext
import net.lantetix.ETStarCN.R
import net.lantetix.phone.MainActivity
import net.lantetix.phone.mvp.data.bean.HaveReadBean
import net.lantetix.phone.mvp.data.bean.toHaveReadEntity
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EtLiveStreamingActivity
import net.lantetix.phone.mvp.view.activity.EtVideoPlayerActivity
import net.lantetix.phone.mvp.view.etview.EtVideoPlayer
import net.lantetix.phone.modules.analytics.GaTracking
import net.lantetix.phone.util.Analytics2
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CopyOnWriteArrayList

/** Video playback: the player pages open the server's media url and the player's states reach them. */
@RunWith(RobolectricTestRunner::class)
class VideoPlaybackTest {
    private lateinit var rig: VideoRig
    private val players = CopyOnWriteArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        rig = VideoRig()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(185_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun tearDown() = rig.stop()

    private fun source(path: String) = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(rig.server.baseUrl() + path))

    // The VOD page loads the video (FR_BOBUTING_005) and shows its title and the videos sharing its tags.
    @Test
    fun theVideoPageShowsTheVideoAndItsRelatedVideos() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EtVideoPlayerActivity::class.java)
            .putExtra("key_jump_item_id", 5001L).putExtra("key_launch_type", 2)
        val activity = Robolectric.buildActivity(EtVideoPlayerActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("早安新聞 精華", "相關影片", "颱風動態 最新路徑"))
        assertTrue(rig.server.count("/api/api_get_tag_videos") > 0)
        assertTrue(VideoRig.waitFor { players.any { it.dataSource == source("/media/5001.mp4") } })
    }

    // A playback error after the player recovered from two earlier ones is retried again, not shown as final.
    @Test
    fun aLaterPlaybackErrorIsRetriedAfterRecoveredOnes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EtVideoPlayerActivity::class.java)
            .putExtra("key_jump_item_id", 5001L).putExtra("key_launch_type", 2)
        Robolectric.buildActivity(EtVideoPlayerActivity::class.java, intent).setup()
        val media = source("/media/5001.mp4")
        repeat(3) {
            assertTrue(VideoRig.waitFor { players.lastOrNull { it.dataSource == media }?.state == ShadowMediaPlayer.State.STARTED })
            val opened = players.count { it.dataSource == media }
            players.last { it.dataSource == media }.invokeErrorListener(1, 0)
            assertTrue(VideoRig.waitFor { players.count { it.dataSource == media } > opened })
        }
    }

    // A seek the user makes while the video buffers ahead moves the video to that point.
    @Test
    fun aSeekWhileTheVideoBuffersMovesTheVideo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EtVideoPlayerActivity::class.java)
            .putExtra("key_jump_item_id", 5001L).putExtra("key_launch_type", 2)
        val activity = Robolectric.buildActivity(EtVideoPlayerActivity::class.java, intent).setup().get()
        val media = source("/media/5001.mp4")
        assertTrue(VideoRig.waitFor { players.any { it.dataSource == media && it.state == ShadowMediaPlayer.State.STARTED } })
        val local = players.first { it.dataSource == media && it.state == ShadowMediaPlayer.State.STARTED }
        local.invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        // a finger taps the middle of the seek bar: 92.5 s of the 185 s video
        val bar = activity.layOut().findViewById<android.widget.SeekBar>(R.id.mediacontroller_progress)
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) / 2f
        val now = android.os.SystemClock.uptimeMillis()
        for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, bar.height / 2f, 0))
        }
        assertTrue(VideoRig.waitFor(3) { local.currentPositionRaw >= 92_000 })
    }

    // With a cast device found, the player's cast button starts a session on it and the local playback pauses.
    @Test
    fun theCastButtonStartsASessionOnTheDevice() {
        System.setProperty("cast.device", "LivingRoomTV")
        val sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), EtVideoPlayerActivity::class.java)
                .putExtra("key_jump_item_id", 5003L).putExtra("key_launch_type", 2)
            val activity = Robolectric.buildActivity(EtVideoPlayerActivity::class.java, intent).setup().get()
            assertTrue(VideoRig.waitFor { players.any { it.dataSource == source("/media/5003.mp4") && it.state == ShadowMediaPlayer.State.STARTED } })
            val local = players.first { it.dataSource == source("/media/5003.mp4") }
            activity.findViewById<android.view.View>(R.id.media_route_button).performClick()
            assertTrue(VideoRig.waitFor { sessions.currentCastSession != null && local.state == ShadowMediaPlayer.State.PAUSED })
        } finally {
            sessions.endCurrentSession(true)
            System.clearProperty("cast.device")
        }
    }

    // The TV wall shows a video the user has watched as read.
    @Test
    fun theTvWallShowsAWatchedVideoAsRead() {
        ProviderRegistry.dataBase.haveReadDao().insert(HaveReadBean(2, 5001L, 1).toHaveReadEntity()).subscribeOn(Schedulers.io()).blockingGet()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("net.lantetix.ETStarCN.DeepLinkData", Bundle().apply { putString("m1_type", "l") })
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val titles = ArrayList<View>()
        assertTrue(VideoRig.waitFor(20) {
            titles.clear()
            main.layOut().findViewsWithText(titles, "早安新聞 精華", View.FIND_VIEWS_WITH_TEXT)
            titles.any { it.isShown && it.isSelected }
        })
    }

    // The TV wall player's sound button logs the state it turns the sound to.
    @Test
    fun theTvWallSoundButtonLogsTheStateItTurnsTo() {
        // Analytics2 holds a no-op sender; the app's own sender logs each hit through the tracker instead.
        val sender = Analytics2::class.java.getDeclaredField("sender").apply { isAccessible = true }
        val noOp = sender.get(null)
        sender.set(null, GaTracking.createTracker(true, RuntimeEnvironment.getApplication(), "test"))
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java, tvWall()).setup().get()
            assertTrue(VideoRig.waitFor(20) { main.tvWallPlayer()?.pvTracker?.currentVideo != null })
            val sound = main.tvWallPlayer()!!.findViewById<View>(R.id.sound_btn)
            repeat(2) {
                sound.performClick()
                val hit = ShadowLog.getLogsForTag("GAv4").last { it.msg.contains("聲音") }.msg
                assertTrue(hit, hit.contains(if (sound.isSelected) "開啟聲音" else "關閉聲音"))
            }
        } finally {
            sender.set(null, noOp)
        }
    }

    // A TV wall opened in landscape shows its player fullscreen; turned back to portrait, the player keeps a size.
    @Test
    @Config(qualifiers = "land")
    fun aTvWallOpenedInLandscapeKeepsItsPlayerInPortrait() {
        val main = Robolectric.buildActivity(MainActivity::class.java, tvWall()).setup().get()
        assertTrue(VideoRig.waitFor { main.layOut(); main.tvWallPlayer()?.layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT })
        val player = main.tvWallPlayer()!!
        main.onConfigurationChanged(Configuration(main.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(player.layoutParams.width != 0 && player.layoutParams.height > 0)
    }

    private fun tvWall() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("net.lantetix.ETStarCN.DeepLinkData", Bundle().apply { putString("m1_type", "l") })

    private fun android.app.Activity.tvWallPlayer(): EtVideoPlayer? {
        fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
        return all(window.decorView).firstOrNull { it is EtVideoPlayer } as EtVideoPlayer?
    }

    // The live page loads the live program and plays its stream.
    @Test
    fun theLivePagePlaysTheStream() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EtLiveStreamingActivity::class.java)
            .putExtra("net.lantetix.ETStarCN.Id", 5101L).putExtra("net.lantetix.ETStarCN.VideoType", 1.toShort())
            .putExtra("key_launch_type", 2)
        val activity = Robolectric.buildActivity(EtLiveStreamingActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("新聞台 24小時直播"))
        assertTrue(VideoRig.waitFor { players.any { it.dataSource == source("/media/5101.mp4") } })
    }

    // On Wi-Fi the focus news list's live-news row plays its stream inline in the list.
    @Test
    fun theNewsListPlaysTheLiveNewsInline() {
        val app = RuntimeEnvironment.getApplication()
        val wifi = app.getSystemService(android.content.Context.WIFI_SERVICE) as android.net.wifi.WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.20"))
        shadowOf(wifi).setConnectionInfo(info)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // A live stream has no end: the list's animations move the test clock on, and a 185 s clip could end before the check.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(Int.MAX_VALUE, 0) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(VideoRig.waitFor(30) { players.any { it.dataSource == source("/media/live_news?id=8001") && it.state == ShadowMediaPlayer.State.STARTED } })
    }
}
