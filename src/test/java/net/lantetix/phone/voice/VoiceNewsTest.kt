/*
 * Robolectric tests for the voice news screens, run against the server that a fresh VideoRig
 * starts for each test. setUp gives every media a 60-second length with no preparation delay and
 * records each created player's shadow, so a test can find the player for an article's audio URL
 * and poll its state. Each test builds an activity, waits for server data or playback, acts on a
 * view, then waits again.
 */
package net.lantetix.phone.voice

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import host.MediaSessionLink
import net.lantetix.ETStarCN.R
import net.lantetix.phone.NewsContentPagerActivity
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.view.activity.SearchPageActivity
import net.lantetix.phone.mvp.view.activity.VoicePageActivity
import net.lantetix.phone.video.VideoRig
import net.lantetix.phone.video.layOut
import net.lantetix.phone.video.waitForTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CopyOnWriteArrayList

/** Voice news: the playlist page and the audio service that plays an article. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaSessionLink.Session::class, MediaSessionLink.Controller::class, MediaSessionLink.Controls::class])
class VoiceNewsTest {
    /**
     * Assigned in setUp, so each test gets a fresh server with the API list and config loaded
     * again.
     */
    private lateinit var rig: VideoRig
    /**
     * Filled by the create listener while the waits read it; a copy-on-write list lets those reads
     * iterate even when a player is added during them.
     */
    private val players = CopyOnWriteArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        rig = VideoRig()
        // Duration 60,000 ms and preparation delay 0 for any data source, so a prepared player can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun tearDown() = rig.stop()

    // The voice page shows the news menu's tabs and the focus tab's playlist.
    @Test
    fun theVoicePageShowsTheTabsAndThePlaylist() {
        // The extras point the page at the server's tab list for menu 1, with 新聞 as its title.
        val intent = Intent(RuntimeEnvironment.getApplication(), VoicePageActivity::class.java)
            .putExtra("m1_title", "新聞").putExtra("m1_json", rig.server.baseUrl() + "/api/tabs?menu=1")
        val activity = Robolectric.buildActivity(VoicePageActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("焦點", "政治", "生活"))
        // A positive count shows the playlist was fetched from the server, not just the tab names.
        assertTrue(rig.server.count("/api/news_list") > 0)
        // a row's "朗讀" opens its article with the footer's voice player
        assertTrue(VideoRig.waitFor { activity.findViewById<View>(R.id.read_text) != null })
        activity.findViewById<View>(R.id.read_text).performClick()
        // Robolectric records the started intent instead of opening the article.
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(NewsContentPagerActivity::class.java.name, article.component?.className)
        assertTrue(article.getBooleanExtra("net.lantetix.ETStarCN.SupportVoicePlayer", false))
    }

    // An article opened with the voice player hands its audio url to AudioService through the footer's player;
    // the player plays it (media notification), and the footer's play button pauses it and shows the paused state.
    @Test
    fun theArticleFooterPlaysTheArticleThroughTheAudioServiceAndPauses() {
        val services = MediaSessionLink.BrowserServices()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, NewsContentPagerActivity::class.java).putExtras(
            NewsContentPagerActivity.ArgsBuilder.create(arrayListOf(TrimmedNewsBean(1001, 1, "立法院三讀通過預算案", false)))
                .withSupportVoicePlayer(true).withVoiceMode(false).build())
        val page = Robolectric.buildActivity(NewsContentPagerActivity::class.java, intent).setup().get()
        val url = rig.server.baseUrl() + "/media/news_audio?id=1001"
        fun audio() = players.firstOrNull { it.dataSource == DataSource.toDataSource(app, Uri.parse(url)) }
        // audio() is null until the service creates the player, and the safe call turns that into
        // a false poll.
        assertTrue(VideoRig.waitFor { services.runStarted(); audio()?.state == ShadowMediaPlayer.State.STARTED })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(VideoRig.waitFor { notifications.allNotifications.isNotEmpty() })
        val play = page.findViewById<View>(R.id.player_play_button)
        // The button is not selected while audio plays; after the click, selected marks the paused
        // state.
        assertTrue(VideoRig.waitFor { !play.isSelected })
        play.performClick()
        // The earlier wait already found a matching player in a list that only grows, so audio()
        // is not null here.
        assertTrue(VideoRig.waitFor { services.runStarted(); audio()!!.state == ShadowMediaPlayer.State.PAUSED && play.isSelected })
    }

    // A row that plays goes on playing when a screen opened over the voice page (the search page) is closed again.
    @Test
    fun theVoicePageResumesItsAudioWhenAScreenOpenedOverItCloses() {
        val services = MediaSessionLink.BrowserServices()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, VoicePageActivity::class.java)
            .putExtra("m1_title", "新聞").putExtra("m1_json", rig.server.baseUrl() + "/api/tabs?menu=1")
        val voice = Robolectric.buildActivity(VoicePageActivity::class.java, intent).setup()
        assertTrue(voice.get().waitForTexts("立法院三讀通過預算案"))
        val rows = ArrayList<View>()
        voice.get().layOut().findViewsWithText(rows, "立法院三讀通過預算案", View.FIND_VIEWS_WITH_TEXT)
        var row = rows.first()
        // Climbs from the matched text view to its first clickable ancestor, the row itself.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        val url = rig.server.baseUrl() + "/media/news_audio?id=1001"
        // lastOrNull picks the newest player for this URL, in case playing again creates another.
        fun audio() = players.lastOrNull { it.dataSource == DataSource.toDataSource(app, Uri.parse(url)) }
        assertTrue(VideoRig.waitFor { services.runStarted(); audio()?.state == ShadowMediaPlayer.State.STARTED })
        // These steps follow the lifecycle order of a screen opening over the voice page and
        // closing again: voice paused, search created and resumed, voice stopped; then search
        // paused, voice restarted and resumed, search stopped and destroyed.
        voice.pause()
        val search = Robolectric.buildActivity(SearchPageActivity::class.java).setup()
        voice.stop()
        search.pause()
        voice.restart().resume()
        search.stop().destroy()
        assertTrue(VideoRig.waitFor { services.runStarted(); audio()?.state == ShadowMediaPlayer.State.STARTED })
    }
}
