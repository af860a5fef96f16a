/*
 * Drives the news screens end to end under Robolectric against a stub server started fresh for
 * each test. The server's API list and config are loaded into ProviderRegistry before any screen
 * is built. The helpers walk the visible view tree after a forced 1080x1920 layout to find texts,
 * click a view by its text and read back the intent it started. Each test then builds that intent
 * into the next activity by hand. reset clears the prefs-held channel order, member and weather
 * day period before and after each test, so tests do not see each other's state. Several checks
 * count the server's hits per path to prove that a request was made.
 */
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
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.WebViewActivity
import net.lantetix.phone.mainpages.ChSubscriptionAdapter
import net.lantetix.phone.mainpages.ChSubscriptionTouchCallback
import net.lantetix.phone.mainpages.FavoriteChannelActivity
import net.lantetix.phone.mainpages.channel.ChannelOrderManager
import net.lantetix.phone.mainpages.member.MemberLoginActivity
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.FavoriteChannelBean
import net.lantetix.phone.mvp.model.BookmarkRepository
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.view.etview.MemberPageBridge
import net.lantetix.phone.widget.divider.DataAdapter
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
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

/** News home and article pages: a channel's list, the realtime marquee, the weather, an article, a coverage and a channel board. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        val client = AppApiClient("test")
        // blockingGet waits for each fetch, so the API list and the config are both stored before
        // reset runs and before any test builds a screen.
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
        reset()
    }

    @After
    fun tearDown() {
        reset()
        server.stop()
    }

    /** The channel order, the member and the day period the weather was shown in live in prefs across tests: each test starts with none. */
    private fun reset() {
        ProviderRegistry.preference.getAppPreference().setAppWeatherLastDayPeriod(0L)
        // Merging two empty lists leaves no saved order, so the editor test starts from the
        // server's default tab order.
        ChannelOrderManager.getInstance().mergeWithLocalChannelList(ProviderRegistry.preference, emptyList(), emptyList())
        // clearMember is called only when a member is logged in; tests that never log in skip it.
        if (ProviderRegistry.memberX.isLoggedIn) ProviderRegistry.memberX.clearMember()
    }

    /**
     * Delegates to Rig.waitFor with a default of 15 seconds; callers pass its Boolean result
     * straight to assertTrue.
     */
    private fun waitFor(seconds: Int = 15, done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(seconds, done)

    /**
     * Returns the visible views depth-first, each parent before its children. Any view that is not
     * VISIBLE is skipped together with its whole subtree, so text inside a gone container is never
     * found. The decor view is first measured and laid out at exactly 1080x1920 so that views
     * added since the last pass have sizes and positions.
     */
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

    /**
     * Texts come in the order views returns them, which tests compare with indexOf to check
     * positions on screen.
     */
    private fun texts(activity: Activity) = views(activity).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Matches by contains, so a longer label that includes the text also counts.
     */
    private fun shows(activity: Activity, text: String) = waitFor { texts(activity).any { it.contains(text) } }

    /** Clicks the first view showing the text (or its clickable parent), or the first that opens the given screen (the marquee may show the text too), and returns the activity it started. */
    private fun click(activity: Activity, text: String, opening: Class<*>? = null): Intent? {
        // Only exact text matches are tried, in view order, and each one is clicked until one
        // starts the wanted screen.
        for (shown in views(activity).filterIsInstance<TextView>().filter { it.text.toString() == text }) {
            var v: View? = shown
            // Climbs to the nearest clickable ancestor; v!! throws if no view in the chain is
            // clickable.
            while (v != null && !v.isClickable) v = v.parent as? View
            v!!.performClick()
            // Idling the main looper runs the work posted by the click before the started intents
            // are read.
            shadowOf(Looper.getMainLooper()).idle()
            // Some clicks start from the application rather than the activity, so both queues are
            // checked; each read removes the intent it returns.
            val started = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // With no wanted screen, the first match's result is returned, even when it is null.
            if (opening == null || started?.component?.className == opening.name) return started
        }
        return null
    }

    private fun main(): MainActivity {
        // Location is granted first so that a permission request is not the first thing
        // MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun theFocusTabListsItsNewsWithTheCoverageStripAndTheMarquee() {
        val main = main()
        assertTrue(shows(main, "連假出遊人潮湧現 高速公路北上車流回堵"))
        assertTrue(shows(main, "年度預算攻防"))
        // The realtime request is awaited before the marquee title is checked, because that title
        // is already on screen through the focus list.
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
        // The WebView URL carries the article id as ftips, so 2001 is the clicked item's id, the
        // same id looked up in the list below.
        assertTrue(waitFor { views(page).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains("ftips=2001") == true } })
        assertTrue(waitFor { server.count("/api/api_hit_news_content") > 0 })
        // The title is in the focus list and in its channel's list (the next tab, built off screen): the next article is the clicked list's.
        val list = intent.getParcelableArrayListExtra<net.lantetix.phone.mvp.data.bean.TrimmedNewsBean>("key_news_item_array")!!
        // The next id is the entry after 2001 in the list the intent carried; with a list of
        // [2001, 2005], next would be 2005 and the WebView must then load ftips=2005.
        val next = list[list.indexOfFirst { it.id == 2001L } + 1].id
        val pager = page.findViewById<android.support.v4.view.ViewPager>(net.lantetix.ETStarCN.R.id.et_view_pager)
        // Moving the pager ahead by one page does what the swipe does, without a touch gesture.
        pager.currentItem = pager.currentItem + 1
        assertTrue(waitFor { views(page).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains("ftips=$next") == true } })
    }

    @Test
    fun aSubChannelChipOpensItsBoard() {
        val main = main()
        assertTrue(shows(main, "氣象"))
        val titles = texts(main)
        assertTrue(titles.indexOf("氣象") > titles.indexOf("連假出遊人潮湧現 高速公路北上車流回堵")) // the chips close the list
        val intent = click(main, "氣象")!!
        assertEquals(SingleChannelActivity::class.java.name, intent.component!!.className)
        val board = Robolectric.buildActivity(SingleChannelActivity::class.java, intent).setup().get()
        assertTrue(shows(board, "颱風外圍環流影響 東半部防豪雨"))
    }

    @Test
    fun aCoverageListsItsArticlesInItsOrder() {
        val main = main()
        // Opened through ActivityLauncher instead of a click; the started intent is taken from
        // main's queue and built into CoverageActivity by hand.
        ActivityLauncher.openCoverage(main, 1, "年度預算攻防", 0)
        val intent = shadowOf(main).nextStartedActivity
        val coverage = Robolectric.buildActivity(CoverageActivity::class.java, intent).setup().get()
        assertTrue(shows(coverage, "國防預算審查 委員關注軍購進度"))
        val titles = texts(coverage)
        // Comparing positions in view order checks that the coverage keeps its articles in the
        // server's order.
        assertTrue(titles.indexOf("立法院三讀通過預算案 朝野協商延長會期") < titles.indexOf("地方選舉登記截止 各黨提名名單出爐"))
    }

    @Test
    fun anUnknownCoverageShowsTheWarningPageWhoseButtonReloads() {
        // Coverage 77 is opened through the link launcher; the server has no coverage with that
        // id, so loading it fails.
        val coverage = Robolectric.buildActivity(CoverageActivity::class.java, linked("lantetix://coverage/77")).setup().get()
        assertTrue(shows(coverage, coverage.getString(R.string.something_error)))
        // Counted before the click so the wait below needs a new request, not the one that already
        // failed.
        val asked = server.count("/api/api_coverage")
        coverage.findViewById<View>(R.id.et_warning_button).performClick()
        assertTrue(waitFor { server.count("/api/api_coverage") > asked })
    }

    @Test
    fun aCoverageArticlePageWhoseCoverageFailsToLoadEnablesItsRetryPageAgain() {
        val main = main()
        assertTrue(shows(main, "國防預算審查 委員關注軍購進度")) // an article of the coverage strip
        val intent = click(main, "國防預算審查 委員關注軍購進度", NewsContentPagerActivity::class.java)!!
        val coverage = intent.getParcelableExtra<CoverageBean>("net.lantetix.ETStarCN.CoverageBean")!!
        intent.putExtra("net.lantetix.ETStarCN.CoverageBean", coverage.copy(id = 77)) // a coverage the server does not have
        val page = Robolectric.buildActivity(NewsContentPagerActivity::class.java, intent).setup().get()
        // Both conditions must hold at once: the coverage request was made, and the warning page
        // became enabled after it failed.
        assertTrue(waitFor { server.count("/api/api_coverage") > 0 && page.findViewById<View>(R.id.et_view_warning_page).isEnabled })
    }

    /**
     * Keeps the first entry's city, or "error: ..." on failure so the wait ends either way and the
     * error shows in assertEquals. waitFor's result is ignored, so a timeout returns null.
     */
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
        // A new repository is built for each lookup, so the second one runs after the location and
        // geocoder have been set.
        fun repository() = WeatherRepository("test", locationManager, geocoder, WeatherDayPeriodModel("test"))
        assertEquals("臺北市", cityOfWeather(repository())) // no location: the default city

        // GPS is enabled and a fix is simulated, then the geocoder is primed to answer with an
        // address in 臺中市, which the repository's lookup must return.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 24.15; longitude = 120.67; time = System.currentTimeMillis() })
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.TAIWAN).apply { adminArea = "臺中市"; postalCode = "400" }))
        assertEquals("臺中市", cityOfWeather(repository()))
    }

    @Test
    fun theWeatherCardOpensTheWeatherBoard() {
        val main = main()
        assertTrue(shows(main, "臺北市"))
        // The weather card is found by its city text; with no opening class, the first match's
        // started intent is checked.
        assertEquals(SingleChannelActivity::class.java.name, click(main, "臺北市")?.component?.className)
    }

    private fun prefs() = ProviderRegistry.preference

    private fun tabTitles(main: Activity): List<String> {
        // Returns an empty list until the tab pager exists with an adapter, so waits on the titles
        // keep polling.
        val adapter = main.findViewById<ViewPager>(R.id.news_tab_pager)?.adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    /** The cell of the channel editor showing the title. */
    private fun editorCell(main: Activity, title: String): View {
        val editor = main.findViewById<View>(R.id.et_tab_settings)
        var v: View = views(main).filterIsInstance<TextView>().first { it.id == R.id.ch_item_text_name && it.text.toString() == title }
        // Climbs from the title's text view to the RecyclerView's direct child, the cell whose
        // view holder the drag checks below need.
        while (v.parent !== main.findViewById<View>(R.id.ch_subscription_recyclerview)) v = v.parent as View
        // isShown also checks that every ancestor is visible, so this confirms the editor is open.
        assertTrue(editor.isShown)
        return v
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun channelTabsAreHiddenShownAndReorderedInTheEditorAndKeepTheirOrder() {
        val main = main()
        // no saved order: the on-top tab first, then the one marked new
        assertTrue(waitFor(30) { main.findViewById<View>(R.id.tab_settings).isShown && tabTitles(main) == listOf("焦點", "生活", "政治") })
        main.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        val mode = main.findViewById<TextView>(R.id.ch_subscription_mode_button)
        mode.performClick() // edit
        idle()
        editorCell(main, "生活").findViewById<View>(R.id.ch_item_image_removed).performClick() // hide
        idle()
        mode.performClick() // done: saved
        idle()
        // As these assertions and the later ones show, the last flag selects the saved lists: true
        // gives the shown tabs in order, false the hidden ones. Here 101 and 102 stay shown and
        // 103 is hidden.
        assertEquals(listOf(101L, 102L), ChannelOrderManager.ChannelStore.loadIds(prefs(), 693, true))
        assertEquals(listOf(103L), ChannelOrderManager.ChannelStore.loadIds(prefs(), 693, false))
        assertTrue(waitFor { tabTitles(main) == listOf("焦點", "政治") })

        mode.performClick() // edit again: the hidden tab comes back last
        idle()
        editorCell(main, "生活").performClick()
        idle()
        mode.performClick()
        idle()
        main.onBackPressed() // closes the editor
        idle()
        // Brought back, 103 is appended after the shown tabs, giving 101, 102, 103.
        assertEquals(listOf(101L, 102L, 103L), ChannelOrderManager.ChannelStore.loadIds(prefs(), 693, true))
        assertTrue(waitFor { tabTitles(main) == listOf("焦點", "政治", "生活") })

        val again = main() // the next start sorts the server's tabs by the saved order
        // Waits up to 30 seconds because the new main screen loads its tabs from the server again.
        assertTrue(waitFor(30) { tabTitles(again) == listOf("焦點", "政治", "生活") })

        // dragging: a displayed tab moves over another displayed tab, never onto the on-top one
        again.findViewById<View>(R.id.tab_settings).performClick()
        idle()
        again.findViewById<View>(R.id.ch_subscription_mode_button).performClick()
        idle()
        val list = again.findViewById<RecyclerView>(R.id.ch_subscription_recyclerview)
        // The touch callback is built on the editor's adapter and its methods are called directly,
        // without any touch gesture.
        val drag = ChSubscriptionTouchCallback(list.adapter as ChSubscriptionAdapter)
        val held = list.getChildViewHolder(editorCell(again, "生活"))
        // 焦點 is the on-top tab: nothing may drop on it, and its movement flags are 0, so it cannot
        // be dragged either.
        assertEquals(false, drag.canDropOver(list, held, list.getChildViewHolder(editorCell(again, "焦點"))))
        assertEquals(0, drag.getMovementFlags(list, list.getChildViewHolder(editorCell(again, "焦點"))))
        // Moving 生活 (103) over 政治 (102) swaps them, so the saved shown order goes from 101, 102,
        // 103 to 101, 103, 102.
        assertTrue(drag.onMove(list, held, list.getChildViewHolder(editorCell(again, "政治"))))
        again.findViewById<View>(R.id.ch_subscription_mode_button).performClick()
        idle()
        assertEquals(listOf(101L, 103L, 102L), ChannelOrderManager.ChannelStore.loadIds(prefs(), 693, true))
    }

    @Test
    fun favouriteChannelsPickedOnFirstRunAreFramedInOrderSavedAndUploaded() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FavoriteChannelActivity::class.java)
            .putExtra("net.lantetix.ETStarCN.BackToParent", true)
        val page = Robolectric.buildActivity(FavoriteChannelActivity::class.java, intent).setup().get()
        assertTrue(shows(page, "生活"))
        // The click results are ignored; each pick is checked only through the frame its cell
        // gets.
        click(page, "生活")
        click(page, "政治")
        val channels = page.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view).adapter as DataAdapter<*, *>
        fun frameOf(title: String) = (0 until channels.itemCount).map { channels.getItem(it) as FavoriteChannelBean }.first { it.title == title }.frameResId
        // Frames follow the pick order: the first pick gets selected_channel_1, the second gets
        // selected_channel_2, and an unpicked channel gets 0.
        assertEquals(R.drawable.selected_channel_1, frameOf("生活"))
        assertEquals(R.drawable.selected_channel_2, frameOf("政治"))
        assertEquals(0, frameOf("焦點"))

        // Counted before done, so the check after finishing needs a new member upload.
        val uploads = server.count("/api/api_member")
        page.findViewById<View>(R.id.done_btn).performClick()
        assertTrue(waitFor { page.isFinishing })
        assertTrue(server.count("/api/api_member") > uploads)
        // Saved in pick order: 生活 (103), then 政治 (102).
        assertEquals(listOf(103L, 102L), ChannelOrderManager.ChannelStore.loadIds(prefs(), 693, true))
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    private fun login() {
        // Runs on the io scheduler with empty handlers, so a login error is not raised here; the
        // wait below fails instead.
        MemberRepository("test").login("886", "TW", "0911000222", "pass1234").subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, {})
        assertTrue(waitFor { ProviderRegistry.memberX.isLoggedIn })
    }

    /** The article page (pager) of the focus list's first item. */
    private fun articlePage(): NewsContentPagerActivity {
        val main = main()
        assertTrue(shows(main, "連假出遊人潮湧現 高速公路北上車流回堵"))
        val intent = click(main, "連假出遊人潮湧現 高速公路北上車流回堵", NewsContentPagerActivity::class.java)!!
        val page = Robolectric.buildActivity(NewsContentPagerActivity::class.java, intent).setup().get()
        // Allows up to 30 seconds, because this page is built after a full main screen start.
        assertTrue(waitFor(30) { views(page).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains("ftips=2001") == true } })
        return page
    }

    @Test
    fun loggedOutTheBookmarkAsksForLoginThenBookmarksAndASecondTapRemovesIt() {
        val page = articlePage()
        val star = page.findViewById<View>(R.id.et_web_btn_bookmark)
        assertTrue(waitFor { star.performClick(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }) // once the content is in
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        var toLogin = shadowOf(page).nextStartedActivityForResult
        // Skips any other screens the page started for a result; the loop ends when it reaches the
        // login screen or the queue returns null.
        while (toLogin != null && toLogin.intent.component?.className != MemberLoginActivity::class.java.name) toLogin = shadowOf(page).nextStartedActivityForResult
        assertEquals(MemberLoginActivity::class.java.name, toLogin!!.intent.component!!.className)

        login()
        shadowOf(page).receiveResult(toLogin.intent, Activity.RESULT_OK, null) // back from login: the bookmark is made
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.collected) })
        // Counts as bookmarked when getNewsBookmark for news 2001 succeeds; any error it raises
        // counts as not bookmarked.
        fun bookmarked() = runCatching { BookmarkRepository("test").getNewsBookmark(2001, 1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet() }.isSuccess
        assertTrue(bookmarked())

        star.performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == page.getString(R.string.cancelled_collection) })
        assertTrue(!bookmarked())
    }

    @Test
    fun shareSendsTheArticleLinkAndCommentsOpenTheArticlesCommentPage() {
        val page = articlePage()
        // The share needs the article's url, which the page may still be loading: tap until the chooser opens.
        var chooser: Intent? = null
        assertTrue(waitFor { page.findViewById<View>(R.id.et_web_btn_share).performClick(); chooser = shadowOf(page).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text begins with the title and a space, and its link carries the article id
        // and the from parameter.
        assertTrue(text.startsWith("連假出遊人潮湧現 高速公路北上車流回堵 ") && text.contains("ftips=2001") && text.contains("from=etstarcn_app"))

        page.findViewById<View>(R.id.et_web_btn_comment).performClick()
        val comments = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, comments.component!!.className)
        val url = android.net.Uri.parse(comments.getStringExtra("net.lantetix.ETStarCN.Url"))
        // The comment page is the fbcomment API, with the article's link passed as its url
        // parameter.
        assertTrue(url.path!!.endsWith("/api/api_fbcomment") && url.getQueryParameter("url")!!.contains("ftips=2001"))
    }

    @Test
    fun theArticlePagesScriptGetsTheMembersCodeAndClosesThePage() {
        login()
        val page = articlePage()
        val web = views(page).filterIsInstance<WebView>().first { shadowOf(it).lastLoadedUrl?.contains("ftips=2001") == true }
        // The bridge is fetched by the name the page's script uses and called directly, in place
        // of the script.
        val bridge = shadowOf(web).getJavascriptInterface("androidInterface") as MemberPageBridge
        bridge.requestMemberInfo() // what the page's script calls
        val userId = ProviderRegistry.memberX.fixedBean.userId
        // The answer comes back as a javascript: URL loaded into the same WebView, with the
        // member's userId as the first argument of push_member_code.
        assertTrue(waitFor { shadowOf(web).lastLoadedUrl?.startsWith("javascript:push_member_code('$userId', '") == true })
        bridge.closeCurrentWebview()
        assertTrue(waitFor { page.isFinishing })
    }

    /**
     * Polls for up to 30 seconds until any visible WebView has loaded a URL containing part.
     */
    private fun loads(activity: Activity, part: String) = waitFor(30) { views(activity).filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl?.contains(part) == true } }

    @Test
    fun aRealtimeItemOpensItsArticlesPage() {
        val main = main()
        assertTrue(waitFor { views(main).any { it.id == R.id.marquee_text } })
        // The text is read once and that exact title is used for the click.
        val title = (views(main).first { it.id == R.id.marquee_text } as TextView).text.toString() // the marquee moves on
        // Requiring WebViewActivity keeps a focus list item with the same title from counting as
        // the match.
        val intent = click(main, title, WebViewActivity::class.java)!!
        assertTrue(shows(Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get(), title)) // the article's own title
    }

    /** What ExtLauncherActivity starts for the link. */
    private fun linked(link: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION) // else the first start is the permission request
        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setClass(app, net.lantetix.phone.ExtLauncherActivity::class.java)
        val launcher = Robolectric.buildActivity(net.lantetix.phone.ExtLauncherActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // The launcher may start its target after other work, so its queue is polled; each poll
        // removes the intent it reads.
        assertTrue(waitFor { next = shadowOf(launcher).nextStartedActivity; next != null })
        return next!!
    }

    @Test
    fun aNewsLinkOpensTheArticlesPage() {
        val intent = linked("lantetix://news/2002")
        assertTrue(shows(Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get(), "夜市美食大評比 台南小吃奪冠"))
    }

    @Test
    fun aMenuLinkOfAWebMenuShowsItsPageInTheMainScreen() {
        val intent = linked("lantetix://menu/8")
        // The menu link is routed into MainActivity, whose WebView must then load a /web/board
        // page.
        assertTrue(loads(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get(), "/web/board"))
    }

    @Test
    fun aBoardHandedAnotherChannelShowsThatChannel() {
        val main = main()
        assertTrue(shows(main, "氣象"))
        val intent = click(main, "氣象")!!
        val board = Robolectric.buildActivity(SingleChannelActivity::class.java, intent).setup()
        assertTrue(shows(board.get(), "颱風外圍環流影響 東半部防豪雨"))
        val weather = intent.getParcelableExtra<net.lantetix.phone.mvp.data.bean.SingleChannelBean>("net.lantetix.ETStarCN.SingleChannelBean")!!
        // A copy of the weather board's bean, given channel 102's id, title and list URL on the
        // stub server.
        val politics = weather.copy(id = 102, title = "政治", url = server.baseUrl() + "/api/news_list?channel=102")
        // newIntent hands the new extras to the same running board, which must switch to showing
        // channel 102's list.
        board.newIntent(Intent(intent).putExtras(SingleChannelActivity.Builder.fromBean(politics).build()))
        assertTrue(shows(board.get(), "地方選舉登記截止 各黨提名名單出爐"))
    }
}
