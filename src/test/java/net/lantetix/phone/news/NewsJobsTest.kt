package net.lantetix.phone.news

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import net.lantetix.phone.MainActivity
import net.lantetix.phone.NewsContentPagerActivity
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.model.WeatherDayPeriodModel
import net.lantetix.phone.mvp.repository.WeatherRepository
import net.lantetix.phone.mvp.view.activity.CoverageActivity
import net.lantetix.phone.mvp.view.activity.SingleChannelActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.util.Locale

/** P02/P03: a channel's list, the realtime marquee, the weather, an article, a coverage and a channel board. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {
    private lateinit var server: StubServer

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

    private fun waitFor(seconds: Int = 15, done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(seconds, done)

    private fun views(activity: Activity): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        walk(root)
        return out
    }

    private fun texts(activity: Activity) = views(activity).filterIsInstance<TextView>().map { it.text.toString() }

    private fun shows(activity: Activity, text: String) = waitFor { texts(activity).any { it.contains(text) } }

    /** Clicks the first view showing the text (or its clickable parent), or the first that opens the given screen (the marquee may show the text too), and returns the activity it started. */
    private fun click(activity: Activity, text: String, opening: Class<*>? = null): Intent? {
        for (shown in views(activity).filterIsInstance<TextView>().filter { it.text.toString() == text }) {
            var v: View? = shown
            while (v != null && !v.isClickable) v = v.parent as? View
            v!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (opening == null || started?.component?.className == opening.name) return started
        }
        return null
    }

    private fun main(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun theFocusTabListsItsNewsWithTheCoverageStripAndTheMarquee() {
        val main = main()
        assertTrue(shows(main, "連假出遊人潮湧現 高速公路北上車流回堵"))
        assertTrue(shows(main, "年度預算攻防"))
        assertTrue(waitFor { server.count("/api/realtime") > 0 })
        assertTrue(shows(main, "東北季風增強 北部氣溫驟降至十五度")) // a realtime item (focus list shows it too)
        assertTrue(waitFor { server.count("/api/api_hit_news_list") > 0 })
    }

    @Test
    fun anArticleOpensFromTheListAndTheNextOneIsASwipeAway() {
        val main = main()
        assertTrue(shows(main, "連假出遊人潮湧現 高速公路北上車流回堵"))
        val intent = click(main, "連假出遊人潮湧現 高速公路北上車流回堵", NewsContentPagerActivity::class.java)!!
        assertEquals(NewsContentPagerActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(NewsContentPagerActivity::class.java, intent).setup().get()
        assertTrue(waitFor { views(page).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains("ftips=2001") == true } })
        assertTrue(waitFor { server.count("/api/api_hit_news_content") > 0 })
        val pager = page.findViewById<android.support.v4.view.ViewPager>(net.lantetix.ETStarCN.R.id.et_view_pager)
        pager.currentItem = pager.currentItem + 1
        assertTrue(waitFor { views(page).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains("ftips=3001") == true } })
    }

    @Test
    fun aSubChannelChipOpensItsBoard() {
        val main = main()
        assertTrue(shows(main, "氣象"))
        val intent = click(main, "氣象")!!
        assertEquals(SingleChannelActivity::class.java.name, intent.component!!.className)
        val board = Robolectric.buildActivity(SingleChannelActivity::class.java, intent).setup().get()
        assertTrue(shows(board, "颱風外圍環流影響 東半部防豪雨"))
    }

    @Test
    fun aCoverageListsItsArticlesInItsOrder() {
        val main = main()
        ActivityLauncher.openCoverage(main, 1, "年度預算攻防", 0)
        val intent = shadowOf(main).nextStartedActivity
        val coverage = Robolectric.buildActivity(CoverageActivity::class.java, intent).setup().get()
        assertTrue(shows(coverage, "國防預算審查 委員關注軍購進度"))
        val titles = texts(coverage)
        assertTrue(titles.indexOf("立法院三讀通過預算案 朝野協商延長會期") < titles.indexOf("地方選舉登記截止 各黨提名名單出爐"))
    }

    private fun cityOfWeather(repository: WeatherRepository): String? {
        var city: String? = null
        repository.loadWeather().subscribe({ city = it.first().locationName }, { city = "error: $it" })
        waitFor { city != null }
        return city
    }

    @Test
    fun theWeatherIsThatOfTheCityAtTheLocationElseTheLastCity() {
        val context = RuntimeEnvironment.getApplication()
        val locationManager = context.getSystemService(LocationManager::class.java)
        val geocoder = Geocoder(context, Locale.TAIWAN)
        fun repository() = WeatherRepository("test", locationManager, geocoder, WeatherDayPeriodModel("test"))
        assertEquals("臺北市", cityOfWeather(repository())) // no location: the default city

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 24.15; longitude = 120.67; time = System.currentTimeMillis() })
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.TAIWAN).apply { adminArea = "臺中市"; postalCode = "400" }))
        assertEquals("臺中市", cityOfWeather(repository()))
    }
}
