/*
 * Exercises the settings screen and the screens it opens, reading results from stored preferences,
 * the stub server's registrations, toasts and started intents. Rows are found by row(), which
 * matches the adapter item id with the title resource and forces a 480×800 layout so the holder
 * exists. Preferences and LocalBroadcastManager live longer than one test. setUp therefore removes
 * the showcase key and resets the broadcast manager singleton before each test. Push rows need a
 * saved token, so tests touching them call FcmTokenManager.saveToken first.
 */
package net.lantetix.phone.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.FeatureTutorialActivity
import net.lantetix.phone.mvp.view.activity.FontSettingsActivity
import net.lantetix.phone.mvp.view.activity.NewsLayoutPickerActivity
import net.lantetix.phone.mvp.view.activity.PushChannelActivity
import net.lantetix.phone.mvp.view.activity.TextTutorialActivity
import net.lantetix.phone.mvp.view.activity.VideoTutorialActivity
import net.lantetix.phone.mvp.view.adapter.SettingsAdapter2
import net.lantetix.phone.util.ShowcaseHelper
import net.lantetix.phone.widget.ShowcaseView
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.SettingsHandlers
import stubserver.StubServer

/** The settings screen and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = ProviderRegistry.preference.getAppPreference()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        AppDriver.loadApiList(server)
        // Prefs and LocalBroadcastManager live across tests: no showcase seen yet, and no receiver of a screen an earlier test left open.
        prefs.getPreference().remove("key_showcase_view_news_gesture")
        // The static instance is set to null through reflection, so the next getInstance builds a
        // new manager with no receivers left by screens of earlier tests.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = server.stop()

    private fun settings() = Robolectric.buildActivity(GenericSettingsActivity::class.java).setup().get()

    /** The settings row titled [titleRes], scrolled into view. */
    private fun row(activity: GenericSettingsActivity, titleRes: Int): RecyclerView.ViewHolder {
        // The settings list is the view of the fragment in content_frame.
        val list = activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.view as RecyclerView
        val adapter = list.adapter!!
        // Each row's item id is its title string resource, so the resource finds the row; first
        // throws if no row has it.
        val position = (0 until adapter.itemCount).first { adapter.getItemId(it) == titleRes.toLong() }
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        // The explicit measure and layout bind holders for the rows visible after the scroll;
        // otherwise findViewHolderForAdapterPosition would find none and the !! would throw.
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Each call consumes the next started activity in the order they were started.
     */
    private fun nextStarted(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun aFontSizeChosenOnTheSeekBarIsStoredSnappedAndAnnounced() {
        var announced = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { announced++ }
        }, android.content.IntentFilter("event_id_font_scale_changed"))
        val activity = Robolectric.buildActivity(FontSettingsActivity::class.java).setup().get()
        val bar = activity.findViewById<SeekBar>(R.id.font_size_seek_bar)

        bar.progress = 50
        // Setting progress in code doesn't end a touch, so the listener's onStopTrackingTouch is
        // called by hand; that is where the value is stored and snapped.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)

        assertEquals(2, prefs.getFontSizeScale())
        // Progress 50 is stored as scale 2, and the bar is moved to that scale's position, 60.
        assertEquals(60, bar.progress)
        AppDriver.pump { announced == 1 }
        // the next font settings screen starts at the stored size
        assertEquals(60, Robolectric.buildActivity(FontSettingsActivity::class.java).setup().get().findViewById<SeekBar>(R.id.font_size_seek_bar).progress)
    }

    @Test
    fun aPushSwitchShownOffWhileNotificationsAreBlockedKeepsTheStoredChoice() {
        FcmTokenManager.saveToken("token-B")
        val activity = settings()
        // Cast to the switch holder because the push row is a switch row; a different holder type
        // would fail the cast.
        val push = row(activity, R.string.generic_settings_push_notification) as SettingsAdapter2.SwitchItemViewHolder
        assertTrue(push.toggle.isChecked)

        // Notifications are blocked in the shadow, and the rebind redraws the row under that
        // state.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        (push.itemView.parent as RecyclerView).adapter!!.notifyDataSetChanged()
        // The rebind may bind the row to a different holder, so the row is looked up again.
        val shown = row(activity, R.string.generic_settings_push_notification) as SettingsAdapter2.SwitchItemViewHolder
        assertFalse(shown.toggle.isChecked)
        // Only the display changes: the stored push choice stays on.
        assertTrue(prefs.isPushUiNotification()) // key UI_PUSH_NOTIFICATION
    }

    @Test
    fun theChosenNewsListLayoutIsStoredAndHighlighted() {
        val activity = Robolectric.buildActivity(NewsLayoutPickerActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.large_container).performClick()
        assertTrue(prefs.isDisplayLargeNewsMode())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.large_board).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.small_board).visibility)

        // Choosing small again turns the large mode off, showing choices are stored both ways.
        activity.findViewById<View>(R.id.small_container).performClick()
        assertFalse(prefs.isDisplayLargeNewsMode())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.small_board).visibility)
    }

    @Test
    fun pushOffIsStoredAndSentAndTheOtherSwitchesAndSystemSettingsWork() {
        FcmTokenManager.saveToken("token-S")
        val activity = settings()

        val push = row(activity, R.string.generic_settings_push_notification) as SettingsAdapter2.SwitchItemViewHolder
        assertTrue(push.toggle.isChecked)
        push.toggle.performClick()
        // Switching push off is sent to the server as push "0" for the saved token and stored
        // locally as off.
        AppDriver.pump { SettingsHandlers.registrations(server)["token-S"]?.get("push") == "0" }
        assertFalse(prefs.isPushUiNotification())

        val mobile = row(activity, R.string.generic_settings_mobile_loading) as SettingsAdapter2.SwitchItemViewHolder
        assertFalse(mobile.toggle.isChecked)
        mobile.toggle.performClick()
        assertTrue(prefs.isContentMobileLoading()) // key content_mobile_loading

        // The system settings row opens the channel notification settings of this package.
        row(activity, R.string.generic_settings_push_sys_setting).itemView.performClick()
        val system = nextStarted(activity)
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, system.action)
        assertEquals(app.packageName, system.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun chosenPushChannelsAreSentWithTheRegistrationAndShownInSettings() {
        FcmTokenManager.saveToken("token-C")
        prefs.setPushUiNotification(true)
        // Channels one and two start on; the third has no entry and shows off. Clicking rows 1 and
        // 2 flips them to off and on, so "1,1,off" becomes "1,0,1".
        prefs.setPushChannelSwitch("[1,1]") // the third channel has no saved switch yet: shown off
        val controller = Robolectric.buildActivity(PushChannelActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.list)
        // The three channels load from the server, so the rows exist only after pump sees all
        // three.
        AppDriver.pump { list.adapter!!.itemCount == 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.switch_btn).performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.switch_btn).performClick()
        // Leaving the screen is what sends the registration with the channel list.
        controller.get().onBackPressed()

        AppDriver.pump { SettingsHandlers.registrations(server)["token-C"]?.get("channel") == "1,0,1" }
        assertEquals("1", SettingsHandlers.registrations(server)["token-C"]!!["push"])
        // The summary may arrive after the first layout, and its rebind may take another holder: look the row up each time.
        val activity = settings()
        // The summary is expected to name the first and third channels, the ones left on.
        AppDriver.pump { row(activity, R.string.generic_settings_push_channels).itemView.findViewById<android.widget.TextView>(R.id.subtitle).text.toString() == "焦點新聞、體育" }
    }

    @Test
    fun withoutTheServerThePushChannelScreenFallsBackToTheCachedList() {
        val first = Robolectric.buildActivity(PushChannelActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.list)
        // The first screen loads the list from the server, which becomes the cached copy.
        AppDriver.pump { first.adapter!!.itemCount == 3 }
        server.stop()

        val activity = Robolectric.buildActivity(PushChannelActivity::class.java).setup().get()
        val spinner = activity.findViewById<View>(R.id.pager_progressBar)
        AppDriver.pump { spinner.visibility == View.GONE }
        // With the server down, the screen still shows the three cached channels once its spinner
        // is gone.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        // A new server is started so tearDown has a running one to stop.
        server = StubServer.start(0)
    }

    @Test
    fun clearingTheCacheRunsTheClearTaskAndSaysSo() {
        val activity = settings()

        row(activity, R.string.generic_settings_clear_cache).itemView.performClick()

        // pump waits for the toast because the clear task finishes asynchronously.
        AppDriver.pump { ShadowToast.getTextOfLatestToast() == app.getString(R.string.generic_settings_cache_cleared) }
    }

    @Test
    fun tutorialsComeFromTheServerAndOpenAsTextOrVideo() {
        val activity = Robolectric.buildActivity(FeatureTutorialActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.tutorial_recycler_view)
        // The five tutorials come from the stub server; onItemClick is then called directly with
        // the list and a position.
        AppDriver.pump { list.adapter!!.itemCount == 5 }

        activity.onItemClick(list, 1)
        val text = nextStarted(activity)
        assertEquals(TextTutorialActivity::class.java.name, text.component!!.className)
        assertEquals("收藏新聞", text.getStringExtra("title"))
        assertTrue(text.getStringExtra("net.lantetix.ETStarCN.DataString")!!.contains("點書籤圖示"))

        activity.onItemClick(list, 4)
        val video = nextStarted(activity)
        assertEquals(VideoTutorialActivity::class.java.name, video.component!!.className)
        // The video tutorial gets the full media URL, the server's base URL plus
        // /media/tutorial.mp4.
        assertEquals(server.baseUrl() + "/media/tutorial.mp4", video.getStringExtra("net.lantetix.ETStarCN.DataString"))

        // the video tip plays its file
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every media source reports a 60_000 ms duration with no preparation delay, and each
        // player's shadow is collected as it is created.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        Robolectric.buildActivity(VideoTutorialActivity::class.java, video).setup()
        // The expected data source is built the same way the shadow builds one from this context
        // and URI, so the two compare equal.
        val file = DataSource.toDataSource(app, Uri.parse(server.baseUrl() + "/media/tutorial.mp4"))
        AppDriver.pump { players.any { it.dataSource == file && it.state == ShadowMediaPlayer.State.STARTED } }
    }

    @Test
    fun aTutorialListWithoutSectionsShowsTheEmptyPage() {
        // The tutorial endpoint is rerouted to an empty section list, and the screen is expected
        // to show its warning page.
        server.route("GET", "/api/rs_tutorial") { """{"sections": []}""" }
        val activity = Robolectric.buildActivity(FeatureTutorialActivity::class.java).setup().get()
        val spinner = activity.findViewById<View>(R.id.pager_progressBar)

        AppDriver.pump { spinner.visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.warning_page).visibility)
    }

    @Test
    fun termsMailAndFanPageOpenWhatTheApiListNames() {
        val activity = settings()

        row(activity, R.string.generic_settings_privacy_policy).itemView.performClick()
        assertEquals("net.lantetix.phone.mvp.view.activity.ServiceTermActivity", nextStarted(activity).component!!.className)

        row(activity, R.string.generic_settings_contact_us).itemView.performClick()
        // The contact row starts a wrapping intent that carries the mail intent in EXTRA_INTENT;
        // its mailto address comes from the API list.
        val mail = nextStarted(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:service@example.com", mail.dataString)

        row(activity, R.string.generic_settings_fans).itemView.performClick()
        // The fan page link must contain the id given in the stub server's API list.
        assertTrue(nextStarted(activity).dataString!!.contains("100000000000000"))
    }

    @Test
    fun aShowcaseShowsUntilTappedThroughAndThenNoMore() {
        val activity = Robolectric.buildActivity(NewsLayoutPickerActivity::class.java).setup().get()
        val decor = activity.window.decorView as android.view.ViewGroup
        // The showcase is a ShowcaseView child of the decor view; null means none is shown.
        fun overlay() = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<ShowcaseView>().firstOrNull()

        assertTrue(ShowcaseHelper().showShowcase(activity, "key_showcase_view_news_gesture"))
        // An ACTION_UP touch at 0,0 taps through the showcase, which removes it.
        overlay()!!.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(null, overlay())

        // setUp removed the key, so the first call showed the showcase; after the tap the key
        // counts as seen and this call adds nothing.
        ShowcaseHelper().showShowcase(activity, "key_showcase_view_news_gesture")
        assertEquals(null, overlay())
    }
}
