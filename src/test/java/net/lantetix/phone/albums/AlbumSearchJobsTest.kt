/*
 * Checks the album and search screens under Robolectric against a stub server started for each
 * test, with the API list and config loaded synchronously before any activity starts. Tests build
 * real activities and read what they show by walking the visible view tree for text, polling
 * through Rig.waitFor until the expected strings or request counts appear. The server's request
 * count per path shows whether a page hit or a repeated search reached it. One test replaces a
 * route to record the keywords asked for and to fail on demand.
 */
package net.lantetix.phone.albums

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import net.lantetix.ETStarCN.R
import net.lantetix.phone.MainActivity
import net.lantetix.phone.mainpages.albums.FullscreenActivity
import net.lantetix.phone.mvp.data.bean.AlbumBean
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.SearchPageActivity
import net.lantetix.phone.mvp.view.fragment.SearchAlbumFragment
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
import java.util.concurrent.CopyOnWriteArrayList

/** Albums and search: the album menu, an album full screen, and the news/video search with its history. */
@RunWith(RobolectricTestRunner::class)
class AlbumSearchJobsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        val client = AppApiClient("test")
        // Both calls use blockingGet, so the API list and config are set in the app data before
        // the first activity is built.
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Timeouts default to 15 seconds; each test asserts the boolean result.
     */
    private fun waitFor(seconds: Int = 15, done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(seconds, done)

    /**
     * Lays the decor view out at 1080x1920 first, then collects the text of visible TextViews
     * depth-first; a view that is not VISIBLE hides its whole subtree, and empty texts are
     * skipped.
     */
    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        walk(root)
        return out
    }

    /**
     * Matches by substring and walks the whole tree again on each poll.
     */
    private fun shows(activity: Activity, text: String) = waitFor { texts(activity).any { it.contains(text) } }

    /**
     * The album reaches the activity only through the extras that FullscreenActivity.Builder
     * builds from it.
     */
    private fun fullscreen(album: AlbumBean) = Robolectric.buildActivity(FullscreenActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FullscreenActivity::class.java).putExtras(FullscreenActivity.Builder.of(album).build()))
            .setup().get()

    @Test
    fun theAlbumMenuListsTheAlbumsOfItsFirstTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first tab's album titles are looked for only after findMenu returns a menu.
        assertTrue(waitFor { main.findMenu("i", Bundle(), true) != null })
        assertTrue(shows(main, "立法院院會紀實"))
        assertTrue(shows(main, "外交部長出訪"))
    }

    @Test
    fun anAlbumShowsItsPhotosWithCaptionsAndCountsAPageHit() {
        val activity = fullscreen(AlbumBean(2, 5003, "連假出遊人潮", "", 4, false))
        assertTrue(shows(activity, "高速公路車潮。"))
        // The title follows the pager position: 1/4 on the first photo, and 2/4 once item 1 is
        // selected below.
        assertEquals("1/4", activity.title.toString())
        // The page hit is sent asynchronously, so it is polled through the server's request count
        // for that path.
        assertTrue(waitFor { server.count("/api/api_hit_album_content") > 0 })
        activity.findViewById<ViewPager>(R.id.et_view_pager).currentItem = 1
        assertTrue(shows(activity, "遊樂園排隊人潮。"))
        assertEquals("2/4", activity.title.toString())
    }

    @Test
    fun anEmptyOrUnknownAlbumShowsTheWarningPage() {
        // Both ids must end on the warning page; the album passed has an empty title and a count
        // of 0 either way.
        for (id in longArrayOf(5004, 9999)) {
            val activity = fullscreen(AlbumBean(2, id, "", "", 0, false))
            assertTrue(waitFor { activity.findViewById<View>(R.id.warning_page)?.visibility == View.VISIBLE })
        }
    }

    /**
     * onQueryTextSubmit is called directly instead of typing into a search view; idle() then runs
     * what it posted on the main looper.
     */
    private fun search(activity: SearchPageActivity, query: String) {
        activity.onQueryTextSubmit(query)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSearchShowsNewsAndVideosAndIsOfferedAgainFromTheHistory() {
        val controller = Robolectric.buildActivity(SearchPageActivity::class.java).setup()
        search(controller.get(), "預算")
        assertTrue(shows(controller.get(), "立法院三讀通過預算案 朝野協商延長會期"))
        controller.get().findViewById<ViewPager>(R.id.news_viewpager).currentItem = 1
        assertTrue(shows(controller.get(), "立法院三讀通過預算案 影音直擊"))
        // The first page is destroyed before a new one is built, and the new one must still list
        // the query in its history.
        controller.pause().stop().destroy()

        val again = Robolectric.buildActivity(SearchPageActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.search_history_container).visibility)
        // The first tag must be the earlier query; clicking it must search again, which shows as a
        // request count above the one taken just before.
        val tag = again.findViewById<ViewGroup>(R.id.tag_container).getChildAt(0) as TextView
        assertEquals("預算", tag.text.toString())
        val searches = server.count("/api/api_search_news")
        tag.performClick()
        assertTrue(waitFor { server.count("/api/api_search_news") > searches })
    }

    @Test
    fun aSearchWithNoResultShowsTheEmptyPage() {
        val activity = Robolectric.buildActivity(SearchPageActivity::class.java).setup().get()
        search(activity, "沒有這個字")
        assertTrue(shows(activity, activity.getString(R.string.search_no_results)))
    }

    @Test
    fun theAlbumTabsReloadSearchesTheLastQuery() {
        val asked = CopyOnWriteArrayList<String?>()
        var down = false
        // Every album search records its keyword and, while down is true, fails with an
        // IOException; otherwise it answers an empty object. asked is a CopyOnWriteArrayList so
        // the handler can add to it while the test reads it.
        server.route("GET", "/api/api_search_album") { r -> asked.add(r.query["keyword"]); if (down) throw java.io.IOException("down"); JsonObject() }
        val activity = Robolectric.buildActivity(SearchPageActivity::class.java).setup().get()
        search(activity, "預算")
        assertTrue(waitFor { asked.contains("預算") })
        down = true
        search(activity, "外交")
        // single() requires exactly one SearchAlbumFragment in the activity.
        val albums = activity.supportFragmentManager.fragments.filterIsInstance<SearchAlbumFragment>().single().view!!
        val reload = albums.findViewById<View>(R.id.et_warning_button)
        // The reload button shows once the search for the second query has failed.
        assertTrue(waitFor { reload.isShown })

        down = false
        val before = asked.size
        reload.performClick()
        assertTrue(waitFor { asked.size > before })
        // After reload, the newest keyword recorded must be the last query, not the first one.
        assertEquals("外交", asked.last())
    }
}
