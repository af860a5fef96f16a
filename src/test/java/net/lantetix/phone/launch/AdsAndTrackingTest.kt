/*
 * Robolectric tests for the launch ad, cover ads opened over other pages, and hits sent to the
 * server. Each test makes a Rig first, which the tests reach as rig.server to count requests.
 * Because rig is lateinit, a test that never assigns it makes tearDown fail. launchAdRig turns on
 * the launch ad by rewriting the launch config in the rig's data directory, so the ad call points
 * at the stub server. Preferences persist between tests, so the tests that depend on them reset
 * the flags they need before starting a page.
 */
package net.lantetix.phone.launch

import android.content.Intent
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.coverad.CoverAdActivity
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.responsevo.CoverageMapper
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.CoverageActivity
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The full-screen launch ad from the ad call, the cover ad a page asks for, and the hit counters that reach the server. */
@RunWith(RobolectricTestRunner::class)
class AdsAndTrackingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var rig: Rig

    @After
    fun tearDown() = rig.stop()

    /**
     * The edit works only if the config holds exactly "launch_ad": "" with that spacing. Otherwise
     * the text is left as it was and no launch ad is requested. The {base} prefix is written as it
     * stands.
     */
    private fun launchAdRig() = Rig { data ->
        val config = File(data, "launch/config.json")
        config.writeText(config.readText().replace("\"launch_ad\": \"\"", "\"launch_ad\": \"{base}/api/launch_ad\""))
    }

    @Test
    fun theServersLaunchAdShowsFullScreenClosesAndIsNotAskedForAgain() {
        rig = launchAdRig()
        rig.loadApiListAndConfig()
        val model = CoverAdViewModel(app, "test")
        // Asks for ad types 1 and 3. The launch ad arrives in bannerAd with type 1 and an image
        // URL on the stub server.
        model.requestCoverAds(listOf(1, 3))
        assertTrue(Rig.waitFor { model.bannerAd.value != null })
        val ad = model.bannerAd.value!!
        assertEquals(1, ad.adType)
        assertEquals(rig.server.baseUrl() + "/img/launcher_fg.png", ad.fileName1)
        // Records type 1 as shown. Because of this, the second model below gets no ad.
        model.recordAdShown(1)

        // The ad reaches the screen as a Parcelable extra under key_cover_ad, the key each
        // cover-ad test uses.
        val cover = Robolectric.buildActivity(CoverAdActivity::class.java, Intent(app, CoverAdActivity::class.java).putExtra("key_cover_ad", ad)).setup().get()
        assertEquals(View.VISIBLE, cover.findViewById<View>(R.id.et_image_view_container).visibility)
        cover.findViewById<View>(R.id.close_button).performClick()
        assertTrue(cover.isFinishing)

        val again = CoverAdViewModel(app, "test")
        again.requestCoverAds(listOf(1))
        // The count is read without waiting, and the server still counts one launch_ad call, so
        // the second request was answered locally without reaching the server.
        assertEquals(0, again.count.value)
        assertEquals(1, rig.server.count("/api/launch_ad"))
    }

    @Test
    fun aCoverAdLinkingToAPlayStorePageOpensTheStoreApp() {
        rig = Rig()
        rig.loadApiListAndConfig()
        // A cover ad built by hand whose link is the https Play Store page of this app. Its type
        // is set after construction.
        val ad = AdBean(0, 7001, "ad", "https://play.google.com/store/apps/details?id=" + app.packageName, 720, 1280, 0,
                rig.server.baseUrl() + "/img/launcher_fg.png", "", "", "", 0, 0, "", "", 0, 0).apply { adType = 1 }
        val cover = Robolectric.buildActivity(CoverAdActivity::class.java, Intent(app, CoverAdActivity::class.java).putExtra("key_cover_ad", ad)).setup().get()
        cover.findViewById<View>(R.id.et_image_view_container).performClick()
        assertEquals("market://details?id=" + app.packageName, shadowOf(cover).nextStartedActivity.dataString)
    }

    @Test
    fun aCoverAdScreenStartedWithoutAnAdClosesWithoutACrash() {
        rig = Rig()
        // Only create is run: with no key_cover_ad extra the activity is already finishing after
        // onCreate. destroy then ends its lifecycle.
        val cover = Robolectric.buildActivity(CoverAdActivity::class.java, Intent(app, CoverAdActivity::class.java)).create()
        assertTrue(cover.get().isFinishing)
        cover.destroy()
    }

    @Test
    fun theCoverAdThatTheCoveragePageAsksForOpensOverIt() {
        rig = launchAdRig()
        rig.loadApiListAndConfig()
        ProviderRegistry.preference.getAdCoverPreference().setAppPausedTime(0L) // prefs live across tests: no earlier one put the app in the background
        // An empty coverage response mapped to a bean, with only its id set to 1.
        val bean = CoverageMapper.toBean(CoverageRespVo()).apply { id = 1 }
        val intent = Intent(app, CoverageActivity::class.java).putExtras(CoverageActivity.CoverageIntentBuilder.create(bean).build())
        val page = Robolectric.buildActivity(CoverageActivity::class.java, intent).setup().get()
        var cover: Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda keeps the last one read
        // in cover for the checks below.
        assertTrue(Rig.waitFor { cover = shadowOf(page).nextStartedActivity; cover != null })
        assertEquals(CoverAdActivity::class.java.name, cover!!.component!!.className)
        // The cover ad opened over the coverage page has type 2. The event page below gets type 1.
        assertEquals(2, cover!!.getParcelableExtra<AdBean>("key_cover_ad")!!.adType)
    }

    @Test
    fun theCoverageListLetsGoOfItsCoverageWhenItsViewGoes() {
        rig = Rig()
        rig.loadApiListAndConfig()
        val bean = CoverageMapper.toBean(CoverageRespVo()).apply { id = 1 }
        val intent = Intent(app, CoverageActivity::class.java).putExtras(CoverageActivity.CoverageIntentBuilder.create(bean).build())
        val fm = Robolectric.buildActivity(CoverageActivity::class.java, intent).setup().get().supportFragmentManager
        assertTrue(Rig.waitFor { fm.findFragmentById(R.id.fragmentContainer) != null })
        val list = fm.findFragmentById(R.id.fragmentContainer)!!
        val coverage = android.arch.lifecycle.ViewModelProviders.of(list).get(net.lantetix.phone.mvp.viewmodel.impl.CoverageViewModel::class.java).coverage
        // The fragment's coverage LiveData is observed while the list has its view.
        assertTrue(coverage.hasObservers())
        // detached, the list lives on without its view
        fm.beginTransaction().detach(list).commitNow()
        // Detaching removes the fragment's view but keeps the fragment. The observer is gone with
        // it, while the ViewModel read above stays.
        assertFalse(coverage.hasObservers())
    }

    @Test
    fun theCoverAdThatTheEventPageAsksForOpensOverIt() {
        rig = launchAdRig()
        rig.loadApiListAndConfig()
        ProviderRegistry.preference.getAdCoverPreference().setLaunchAdShown(false) // prefs live across tests
        val intent = Intent(app, net.lantetix.phone.mvp.view.activity.EventMainActivity::class.java)
                .putExtras(net.lantetix.phone.mvp.view.activity.EventMainActivity.EventIntentBuilder.create(1L).getBundle())
        val page = Robolectric.buildActivity(net.lantetix.phone.mvp.view.activity.EventMainActivity::class.java, intent).setup().get()
        var cover: Intent? = null
        // The event page may start other activities first, so the wait polls until an intent for
        // CoverAdActivity is read.
        assertTrue(Rig.waitFor { cover = shadowOf(page).nextStartedActivity; cover?.component?.className == CoverAdActivity::class.java.name })
        assertEquals(1, cover!!.getParcelableExtra<AdBean>("key_cover_ad")!!.adType)
    }

    @Test
    fun aContentHitReachesTheServer() {
        rig = Rig()
        rig.loadApiListAndConfig()
        // Rating content 123 produces one call to the news-content hit endpoint on the stub
        // server.
        HitApiClient("test").reportRating(123L, 1)
        assertTrue(Rig.waitFor { rig.server.count("/api/api_hit_news_content") == 1 })
    }

    @Test
    fun aDmpEventCarriesTheDevicesAdvertisingIdToTheServer() {
        rig = Rig()
        rig.loadApiListAndConfig()
        val dmp = ProviderRegistry.dmpClient
        // the advertising id comes in the background after the client is made; events before it are dropped
        assertTrue(Rig.waitFor {
            dmp.sendEvent(dmp.dmpId, app.getString(R.string.dmp_deep_link))
            rig.server.count("/api/const_dmp") > 0
        })
    }

    @Test
    fun aListsAdsArePausedUntilTheListResumesAndWhileItIsPaused() {
        rig = Rig()
        val calls = ArrayList<String>()
        // The adapter gets an image loader for the application context, which is all this test
        // needs.
        val adapter = net.lantetix.phone.mvp.view.adapter.NewsAdapter(net.lantetix.phone.modules.image.ImageLoader.forContext(app))
        // Each call attaches a new row whose ad_view is a View that also implements the app's
        // Lifecycle, recording each resume or pause in calls.
        fun attachAdRow() = adapter.onViewAttachedToWindow(object : net.lantetix.phone.widget.divider.DataAdapter.BaseViewHolder<net.lantetix.phone.modules.adapter.AdapterDataItem>(
                android.widget.FrameLayout(app).apply { addView(object : View(app), net.lantetix.phone.widget.bar.Lifecycle {
                    override fun onResume() { calls.add("resume") }
                    override fun onPause() { calls.add("pause") }
                }.apply { id = R.id.ad_view }) }) {
            override fun bindData(data: net.lantetix.phone.modules.adapter.AdapterDataItem) {}
        })
        attachAdRow()
        adapter.resumeAds()
        attachAdRow()
        adapter.pauseAds()
        // Traced: the first row attaches while ads are paused and gets a pause. resumeAds resumes
        // it. The second row attaches while resumed and gets a resume. pauseAds pauses both rows,
        // which adds the final two pauses.
        assertEquals(listOf("pause", "resume", "resume", "pause", "pause"), calls)
    }
}
