package net.lantetix.phone.event

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Looper
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.MemberXBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EventMainActivity
import net.lantetix.phone.mvp.view.fragment.EventBookmarkFragment
import net.lantetix.phone.mvp.viewmodel.impl.EventAlbumViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventBookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.time.Duration

/** Votes (login, the daily limit, one vote per participant) and follows with the followed list, against the stub server's event 1. */
@RunWith(RobolectricTestRunner::class)
class EventVoteFollowTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        val client = AppApiClient("test")
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
        // A member left by an earlier test is refreshed when a page starts, and this server ends that session: logged
        // out later, it would undo the member saved by the test.
        if (ProviderRegistry.memberX.isLoggedIn) ProviderRegistry.memberX.clearMember()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(done = done)

    private fun participants(): List<NEParticipantBean> {
        val vm = EventParticipantViewModel(app, 1L)
        vm.loadParticipants()
        assertTrue(waitFor { vm.count.value == 2 })
        return vm.participants.value!!
    }

    /** Votes for the participant and returns the outcome the event page shows (true: accepted). */
    private fun vote(vm: EventMainViewModel, p: NEParticipantBean): Boolean? {
        vm.isLive.value = null
        vm.selectParticipant(p)
        net.lantetix.phone.launch.Rig.waitFor(30) { vm.isLive.value != null } // the vote call is slow under CPU load
        return vm.isLive.value
    }

    @Test
    fun votesNeedLoginAndKeepToTheDailyLimit() {
        val vm = EventMainViewModel(app, 1L)
        vm.loadRealTimeNews()
        assertTrue(waitFor { vm.eventInfo.value != null })
        assertEquals(1, vm.eventStatus.value!!.to)   // voting is open
        val (first, second, third) = participants()

        // Logged out: the page is asked to show the login, nothing is sent.
        var loginAsked = false
        vm.showMessage.observeForever { loginAsked = true }
        vm.selectParticipant(first)
        assertTrue(loginAsked)

        ProviderRegistry.memberX.saveMember(MemberXBean("7", "fan@example.com", "token", 2))
        assertEquals(true, vote(vm, first))
        assertEquals(2, vm.unreadCount.value)
        assertEquals(121, participants().first { it.id == first.id }.votes!!.votes)
        // One vote per participant a day (the event has no repeat votes): refused by the server, not counted.
        assertEquals(false, vote(vm, first))
        assertEquals(121, participants().first { it.id == first.id }.votes!!.votes)
        assertEquals(true, vote(vm, second))
        assertEquals(true, vote(vm, third))
        assertEquals(0, vm.unreadCount.value)
        // With no votes left, the participants are shown as not votable.
        assertFalse(vm.filterParticipants(participants()).any { it.canVote })
    }

    @Test
    fun theLastVoteOfTheDayShowsTheEventsNoticeOfOneLine() {
        val intent = Intent(app, EventMainActivity::class.java).putExtras(EventMainActivity.EventIntentBuilder.create(1L).getBundle())
        val activity = Robolectric.buildActivity(EventMainActivity::class.java, intent).setup().get()
        val vm = activity.getViewModel() as EventMainViewModel
        assertTrue(waitFor { vm.eventInfo.value != null })
        // The event's notice as one line of text, without the paragraphs of stubs/data.
        vm.eventInfo.value!!.voteInfo!!.referText = "今日的票已投完"
        ProviderRegistry.memberX.saveMember(MemberXBean("7", "fan@example.com", "token", 2))
        for (p in participants()) assertEquals(true, vote(vm, p))
        assertEquals("今日的票已投完", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun voteRecordFromTheServerCatchesUpTheLocalCount() {
        ProviderRegistry.memberX.saveMember(MemberXBean("7", "fan@example.com", "token", 2))
        val vm = EventMainViewModel(app, 1L)
        vm.loadRealTimeNews()
        assertTrue(waitFor { vm.eventInfo.value != null })
        assertEquals(true, vote(vm, participants()[0]))
        // Another device (fresh prefs): the server's record of today's votes lowers what is left.
        ProviderRegistry.preference.getEventPreference().setVoteHistory(1L, "")
        val other = EventMainViewModel(app, 1L)
        other.loadRealTimeNews()
        assertTrue(waitFor { other.eventInfo.value != null })
        assertEquals(3, other.unreadCount.value)
        other.loadParticipants()
        assertTrue(waitFor { other.unreadCount.value == 2 })
    }

    @Test
    fun followedParticipantsAreListedLatestFirst() {
        val all = participants()
        for (p in listOf(all[2], all[0])) EventAlbumViewModel(app, 1L, p.id).follow()
        val page = EventAlbumViewModel(app, 1L, all[1].id)
        assertFalse(page.isFavorite)
        page.follow()
        assertTrue(page.isFavorite)
        page.unfollow()
        assertFalse(page.isFavorite)

        // The event page's "my follows" list.
        val intent = Intent(app, EventMainActivity::class.java).putExtras(EventMainActivity.EventIntentBuilder.create(1L).getBundle())
        val activity = Robolectric.buildActivity(EventMainActivity::class.java, intent).setup().get()
        assertTrue(waitFor { activity.findViewById<View>(R.id.bookmark_btn) != null })
        activity.findViewById<View>(R.id.bookmark_btn).performClick()
        val frame = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        assertTrue(waitFor { frame.childFragmentManager.findFragmentById(R.id.list_container) is EventBookmarkFragment })
        val bookmarks = ViewModelProviders.of(frame.childFragmentManager.findFragmentById(R.id.list_container)!!)[EventBookmarkViewModel::class.java]
        // Loaded once: a finished load does not start the next one (it reloaded without end).
        assertTrue(waitFor { bookmarks.count.value == 2 })
        assertEquals(listOf(all[0].id, all[2].id), bookmarks.bookmarkedParticipants.value!!.map { it.id })
    }
}
