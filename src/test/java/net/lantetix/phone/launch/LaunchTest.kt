/*
 * Drives the launcher activity under Robolectric against Rig's stub server. It covers the
 * first-run path, a forced update, a failed API list, a missing network, a refused location
 * permission and the screen each deep link opens. The launch work finishes off the main thread and
 * posts back to the main looper. So the helpers poll through Rig.waitFor for the next started
 * activity or a showing dialog instead of checking at once. Every test assigns rig first, because
 * tearDown calls stop on the lateinit field without checking it.
 */
package net.lantetix.phone.launch

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ExtLauncherActivity
import net.lantetix.phone.Main
import net.lantetix.phone.MainActivity
import net.lantetix.phone.WebViewActivity
import net.lantetix.phone.mvp.provider.NetworkStateMonitor
import net.lantetix.phone.mvp.provider.ProviderRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The launcher: API list, config and menus from the server, then the first-run route, an update or an error. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var rig: Rig

    @After
    fun tearDown() = rig.stop()

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): Main {
        // An intent with data is a link, so the link launcher is built; the Main return type
        // requires it to be a Main.
        val cls = if (intent.data != null) ExtLauncherActivity::class.java else Main::class.java
        // setup() drives the activity through create, start and resume, so the launch work has
        // begun when it returns.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()
    }

    private fun nextStarted(activity: Main): Intent? {
        var next: Intent? = null
        // Polls because the next screen starts only after the asynchronous loads. It gives null if
        // nothing starts within the default 15 seconds.
        Rig.waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        return next
    }

    private fun shownDialog(): AlertDialog? {
        // Waits for a showing dialog, but returns the latest one even after a timeout; that may be
        // null, and callers then fail on !!.
        Rig.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun aFirstLaunchLoadsTheServersConfigAndOpensTheMemberEntryThenTheMainScreen() {
        rig = Rig()
        val main = launch()
        val next = nextStarted(main)!!
        // A menu URL on the stub server shows that the config came from that server and was stored
        // in ProviderRegistry.appData.
        assertEquals(rig.server.baseUrl() + "/api/menu", ProviderRegistry.appData.getConfig().menu)
        // The first screen carries the screen to open after it as a parcelable Intent extra; here
        // that is MainActivity.
        val then = next.getParcelableExtra<Intent>("net.lantetix.ETStarCN.CloseLaunchIntent")!!
        assertEquals(MainActivity::class.java.name, then.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRequiredVersionInTheServersConfigShowsTheUpdateDialogInstead() {
        rig = Rig { data ->
            val config = File(data, "launch/config.json")
            // Raises the version from 100 to 101 and sets FORCE with a message. Each replace needs
            // the stub file's exact spacing; a text that does not match is left unchanged, and the
            // update dialog would not be triggered.
            config.writeText(config.readText().replace("\"version\": 100", "\"version\": 101")
                    .replace("\"force_update_settings\": \"NONE\"", "\"force_update_settings\": \"FORCE\"")
                    .replace("\"force_update_msg\": \"\"", "\"force_update_msg\": \"請更新到新版\""))
        }
        val main = launch()
        val dialog = shownDialog()!!
        assertEquals(app.getString(R.string.renew_title), shadowOf(dialog).title)
        // While the update dialog is up, no other screen is started.
        assertNull(shadowOf(main).nextStartedActivity)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The condition is never true, so this only runs the looper and real time for one second,
        // letting the click start its intent.
        Rig.waitFor(1) { false }
        // The positive button opens the market details page for this app's own package.
        assertEquals("market://details?id=" + app.packageName, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aFailedApiListShowsTheErrorDialogWhoseReloadTriesAgain() {
        rig = Rig()
        // Replaces the URL Rig set, so the launcher asks for a path the server cannot serve.
        System.setProperty("apilist.url", rig.server.baseUrl() + "/no/such/list")
        launch()
        val dialog = shownDialog()!!
        assertEquals(app.getString(R.string.dlg_title_system_error), shadowOf(dialog).title)
        // Counted before the click, so the check below proves the reload made a new request rather
        // than counting the first failed one.
        val before = rig.server.count("/no/such/list")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Rig.waitFor { rig.server.count("/no/such/list") > before })
    }

    private fun apiListCalls() = rig.server.count("/apilist/get_app_constant.php")

    @Test
    fun withoutANetworkTheLauncherShowsTheNetworkErrorWhoseReloadGoesOnOnceOnline() {
        rig = Rig()
        // the app's connectivity state is made once per JVM, on the ConnectivityManager of that first application
        val field = NetworkStateMonitor::class.java.getDeclaredField("connectivityManager").apply { isAccessible = true }
        val manager = field.get(ProviderRegistry.connectivityState) as ConnectivityManager
        // Saved so the finally block can restore it; otherwise later tests in the same JVM would
        // still see no network.
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        try {
            launch()
            val dialog = shownDialog()!!
            assertEquals(app.getString(R.string.dlg_title_network_error), shadowOf(dialog).title)
            // While offline, the launcher makes no API-list request at all.
            assertEquals(0, apiListCalls())
            // The network comes back before the click, so the reload can go on to fetch the list.
            shadowOf(manager).setActiveNetworkInfo(online)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(Rig.waitFor { apiListCalls() > 0 })
        } finally {
            shadowOf(manager).setActiveNetworkInfo(online)
        }
    }

    @Test
    fun aRefusedLocationPermissionIsExplainedAndSkippingItGoesOnWithTheLaunch() {
        rig = Rig()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = launch()
        // The launcher asks for location before loading anything, so no API-list call has been
        // made yet.
        val request = shadowOf(main).lastRequestedPermission!!
        assertEquals(0, apiListCalls())
        // refused without "don't ask again": the system now offers a rationale
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // The denial is delivered by calling the callback with the request code and permissions
        // that were recorded.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = shownDialog()!!
        assertEquals(app.getString(R.string.dlg_msg_perm_explanation), shadowOf(dialog).message.toString())
        // The negative button skips the permission, and the launch goes on to load the API list.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(Rig.waitFor { apiListCalls() > 0 })
    }

    @Test
    fun eachDeepLinkTypeOpensItsScreenAndAnUnknownLinkTheMainScreen() {
        rig = Rig()
        // A news link opens WebViewActivity with id 123 and a URL on the stub server.
        val news = nextStarted(launch(Intent(Intent.ACTION_VIEW, Uri.parse("lantetix://news/123"))))!!
        assertEquals(WebViewActivity::class.java.name, news.component!!.className)
        assertEquals(123L, news.getLongExtra("net.lantetix.ETStarCN.Id", 0))
        assertTrue(news.getStringExtra("net.lantetix.ETStarCN.Url")!!.startsWith(rig.server.baseUrl()))

        val main = MainActivity::class.java.simpleName
        // link to (screen, the menu type MainActivity is asked to show)
        val expected = linkedMapOf(
                "lantetix://dalemon/5" to ("WebViewActivity" to null), "lantetix://tvwall" to (main to "l"),
                "lantetix://live/7" to ("EtLiveStreamingActivity" to null), "lantetix://live" to (main to "j"),
                "lantetix://video/8" to ("EtVideoPlayerActivity" to null), "lantetix://video" to (main to "k"),
                "lantetix://videos/9" to ("SubcategoryActivity" to null), "lantetix://album/3" to ("FullscreenActivity" to null),
                "lantetix://albums" to (main to "i"), "lantetix://launch" to (main to "a"), "lantetix://menu/2" to (main to null),
                "lantetix://coverage/4" to ("CoverageActivity" to null), "lantetix://nevent/6" to ("EventMainActivity" to null),
                "lantetix://nevent/6/2" to ("EventAlbumActivity" to null), "lantetix://beacon/1" to (main to "a"),
                "lantetix://beacon/1/2" to (main to "a"), "lantetix://nosuch/1" to (main to null))
        // Each link gets a new launcher. The started screen is compared by the part of its class
        // name after the last dot. The m1_type in the DeepLinkData bundle is expected to be null
        // when the table gives none. An unknown host falls back to MainActivity with no menu type.
        for ((link, screen) in expected) {
            val next = nextStarted(launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))))
            assertEquals(link, screen.first, next?.component?.shortClassName?.substringAfterLast('.'))
            assertEquals(link, screen.second, next!!.getBundleExtra("net.lantetix.ETStarCN.DeepLinkData")?.getString("m1_type"))
        }
    }
}
