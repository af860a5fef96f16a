/*
 * Opens the pages and view models of the stub server's event 1 under Robolectric, with a server
 * started for each test and its API list and config loaded synchronously. UI tests build
 * EventMainActivity from an intent made by EventIntentBuilder and read the visible texts of its
 * view tree. View-model tests call refresh, loadAlbum or reload and poll through Rig.waitFor until
 * the LiveData fields are filled. Participant ids 11, 12 and 13 and their videos come from that
 * event.
 */
package net.lantetix.phone.event

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EventMainActivity
import net.lantetix.phone.mvp.view.fragment.EventParticipantFrameFragment
import net.lantetix.phone.mvp.view.fragment.EventVideoListFragment
import net.lantetix.phone.mvp.viewmodel.impl.EventAlbumViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventPlayerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The event page and its tabs, a participant's page, a participant's videos: the stub server's event 1. */
@RunWith(RobolectricTestRunner::class)
class EventPagesTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        val client = AppApiClient("test")
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Uses Rig's default timeout.
     */
    private fun waitFor(done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(done = done)

    /**
     * Keeps only TextViews for which isShown holds, which needs the view and every ancestor
     * visible and the view attached; other leaf views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eventPageOpensOnTheVoteTabWithItsParticipants() {
        val intent = Intent(app, EventMainActivity::class.java).putExtras(EventMainActivity.EventIntentBuilder.create(1L).getBundle())
        val activity = Robolectric.buildActivity(EventMainActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        // The failure message lists the visible texts and the fragments, so a timeout shows what
        // the page did display.
        assertTrue(texts(root).joinToString("|") + activity.supportFragmentManager.fragments,
                waitFor { "林小美" in texts(root).joinToString("|") })
        // Without a tab extra the container holds the participant frame fragment.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is EventParticipantFrameFragment)
        val shown = texts(root).joinToString("|")
        // Checks the tab titles, the daily vote rule and a second participant's name.
        for (text in listOf("影片", "投票", "頻道", "新聞", "每日可投 3 票", "陳大明")) assertTrue(shown, text in shown)
    }

    @Test
    fun theVideoTabLoadsItsThumbnailsWhileShownAndHoldsThemWhilePaused() {
        val intent = Intent(app, EventMainActivity::class.java).putExtras(EventMainActivity.EventIntentBuilder.create(1L).getBundle())
                .putExtra("net.lantetix.ETStarCN.EventTabId", 0.toShort())
        val page = Robolectric.buildActivity(EventMainActivity::class.java, intent).setup()
        val fm = page.get().supportFragmentManager
        assertTrue(waitFor { fm.findFragmentById(R.id.fragment_container) is EventVideoListFragment })
        // Glide's RequestManager for the fragment; pausing the activity must pause it, so image
        // loads wait until it resumes.
        val images = com.bumptech.glide.Glide.with(fm.findFragmentById(R.id.fragment_container)!!)
        assertFalse(images.isPaused)
        page.pause()
        assertTrue(images.isPaused)
    }

    /**
     * Calls both refresh and loadAlbum, then waits for count to reach 2 and the participant to be
     * set; videos is read with !!, so it must be non-null by then.
     */
    private fun videosOf(participantId: Long): List<VideoBean> {
        val page = EventAlbumViewModel(app, 1L, participantId)
        page.refresh()
        page.loadAlbum()
        assertTrue(waitFor { page.count.value == 2 && page.participant.value != null })
        assertEquals(participantId, page.participant.value!!.id)
        return page.videos.value!!
    }

    @Test
    fun participantPageShowsTheirVideos() {
        assertEquals(listOf("林小美 初賽演唱", "林小美 決賽演唱"), videosOf(11L).map { it.title })
        // Participant 13 has no videos: an empty list rather than null.
        assertEquals(emptyList<VideoBean>(), videosOf(13L))
    }

    @Test
    fun playerSwitchesBetweenParticipantsAndTheirVideos() {
        val first = videosOf(11L)[0]
        // The player starts on the first video of participant 11.
        val player = EventPlayerViewModel(app, 1L, first)
        player.reload()
        // All three participants of event 1 must load before one is chosen.
        assertTrue(waitFor { (player.participants.value?.size ?: 0) == 3 })
        val other = player.participants.value!!.first { it.id == 12L }
        player.selectParticipant(other)
        assertTrue(waitFor { player.selectedParticipant.value != null })
        // single() requires participant 12 to have exactly one video.
        val video = player.selectedParticipant.value!!.videoList.single()
        player.selectVideo(video)
        assertTrue(waitFor { player.video.value != null })
        assertEquals("陳大明 初賽演唱", player.video.value!!.title)
        // A video the server doesn't know leaves nothing to play.
        player.selectVideo(video.copy(id = 999L))
        // After this unknown id, video must turn null rather than keep the previous video.
        assertTrue(waitFor { player.video.value == null })
        assertNull(player.video.value)
    }
}
