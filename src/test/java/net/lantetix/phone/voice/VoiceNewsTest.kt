package net.lantetix.phone.voice

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.service.AudioService
import net.lantetix.phone.mvp.view.activity.VoicePageActivity
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.video.VideoRig
import net.lantetix.phone.video.waitForTexts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CopyOnWriteArrayList

/** Voice news (issue 12): the playlist page and the audio service that plays an article. */
@RunWith(RobolectricTestRunner::class)
class VoiceNewsTest {
    private lateinit var rig: VideoRig
    private val players = CopyOnWriteArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        rig = VideoRig()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun tearDown() = rig.stop()

    // J38: the voice page shows the news menu's tabs and the focus tab's playlist.
    @Test
    fun theVoicePageShowsTheTabsAndThePlaylist() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VoicePageActivity::class.java)
            .putExtra("m1_title", "新聞").putExtra("m1_json", rig.server.baseUrl() + "/api/tabs?menu=1")
        val activity = Robolectric.buildActivity(VoicePageActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("焦點", "政治", "生活"))
        assertTrue(rig.server.count("/api/news_list") > 0)
    }

    // J39: the service prepares the article's audio url; play starts it and shows the media notification, pause reaches the player.
    @Test
    fun theAudioServicePlaysTheArticleAndPauses() {
        val app = RuntimeEnvironment.getApplication()
        val url = rig.server.baseUrl() + "/media/5001.mp4"
        val prepare = AudioService.createIntent(app, IntentFactory.ACTION_PREPARE)
            .putExtra("net.lantetix.ETStarCN.key_audio_source", AudioBean(1001, "立法院三讀通過預算案", "", url, 1) as android.os.Parcelable)
        val service = Robolectric.buildService(AudioService::class.java, prepare).create().startCommand(0, 1)
        fun audio() = players.firstOrNull { it.dataSource == DataSource.toDataSource(app, Uri.parse(url)) }
        assertTrue(VideoRig.waitFor { audio()?.isPrepared == true })
        service.withIntent(AudioService.createIntent(app, IntentFactory.ACTION_PLAY)).startCommand(0, 2)
        assertTrue(VideoRig.waitFor { audio()!!.state == ShadowMediaPlayer.State.STARTED })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(VideoRig.waitFor { notifications.allNotifications.isNotEmpty() })
        service.withIntent(AudioService.createIntent(app, IntentFactory.ACTION_PAUSE)).startCommand(0, 3)
        assertTrue(VideoRig.waitFor { audio()!!.state == ShadowMediaPlayer.State.PAUSED })
    }
}
