/*
 * Opens MainActivity after Rig has loaded the API list and config, then waits for the drawer to
 * fill with the server's menus. Drawer rows and bottom-bar items are clicked, and each click is
 * judged by the fragment in content_frame or by the activity it starts. Other tests cover the
 * launch ad flag across stop and restart, and session renewal when the app comes back. Two widget
 * tests run on a plain Activity. After each action the helpers run the main looper, because clicks
 * and fragment transactions post their work to it.
 */
package net.lantetix.phone.launch

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ChannelPagerFragment
import net.lantetix.phone.MainActivity
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity
import net.lantetix.phone.mvp.view.activity.EventMainActivity
import net.lantetix.phone.mvp.view.etview.EtRadioGroup
import net.lantetix.phone.mvp.data.bean.NETabBean
import net.lantetix.phone.widget.NEventShortcutItem
import net.lantetix.phone.mvp.view.fragment.InvoiceFragment
import net.lantetix.phone.mainpages.AbstractAdListFragment
import net.lantetix.phone.mvp.view.fragment.TvWallHostFragment
import net.lantetix.phone.mvp.view.fragment.WebViewFragment
import io.reactivex.Single
import net.lantetix.phone.mvp.model.api.OtpApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.MemberRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** The main screen: the server's menus in the drawer and bottom bar, each opening the screen its type names. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var rig: Rig
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read from the controller on each use, so it always reflects the controller's current
     * activity.
     */
    private val main get() = controller.get()

    @After
    fun tearDown() = rig.stop()

    private fun start(): RecyclerView {
        rig = Rig()
        rig.loadApiListAndConfig()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val drawer = main.findViewById<RecyclerView>(R.id.drawer_list)
        // More than one row means the server's menus arrived after the member row. Waiting gives
        // up after 15 seconds, and the assertion then fails.
        assertTrue(Rig.waitFor { (drawer.adapter?.itemCount ?: 0) > 1 })
        return drawer
    }

    private fun content(): Fragment? {
        // Idles first, so a pending fragment transaction has been committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.content_frame)
    }

    private fun click(drawer: RecyclerView, position: Int) {
        // The RecyclerView binds view holders only during layout. A 1080 by 4000 exact size leaves
        // room for all ten rows, so any position up to 9 has a holder to click.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        drawer.layout(0, 0, 1080, 4000)
        drawer.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks the bottom bar item whose title is the text. */
    private fun tap(root: View, text: String) {
        // Searches the view tree depth-first for the bottom-bar title whose text matches; the
        // first match in child order wins.
        fun find(v: View): View? = when {
            v.id == R.id.bottom_navigation_small_item_title && (v as android.widget.TextView).text == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var item = find(root)!!
        // The title itself is not clickable, so this climbs its parents up to the clickable bar
        // item.
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theDrawerAndTheBottomBarOpenTheScreenOfEachMenuType() {
        val drawer = start()
        // The server's menus after the member row: a k j i n g h m p; the focus menu (news) shows first.
        assertEquals(10, drawer.adapter!!.itemCount)
        assertTrue(content() is ChannelPagerFragment)
        // Positions count the member row as 0, so position 2 is the second server menu in the
        // order the comment above lists.
        click(drawer, 2)
        assertTrue(content() is TvWallHostFragment)
        click(drawer, 5)
        assertTrue(content() is InvoiceFragment)
        click(drawer, 8)
        assertTrue(content() is WebViewFragment)
        click(drawer, 7)
        // Some menu types start an activity instead of swapping the content fragment.
        assertEquals(GenericSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(drawer, 9)
        assertEquals(EventMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(drawer, 6)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing) // bookmarks ask a guest to log in

        // The decor view is the root, so the search covers the whole window.
        tap(main.window.decorView, "新聞")
        assertTrue(content() is ChannelPagerFragment)
        tap(main.window.decorView, "發票")
        assertTrue(content() is InvoiceFragment)
    }

    @Test
    fun eachReturnToTheForegroundRaisesTheLaunchAdFlagThatTheListPageClearsOnLeaving() {
        start()
        // the list page (which clears the flag when left) is resumed once the menus have loaded
        assertTrue(Rig.waitFor {
            (content() as? ChannelPagerFragment)?.childFragmentManager?.fragments
                ?.any { it.isResumed && it is AbstractAdListFragment<*, *> } == true
        })
        // Run twice to show the flag is raised on every return, not only the first: stopping
        // leaves isChecked false and resuming sets it true.
        repeat(2) {
            controller.pause().stop()
            assertEquals(false, main.isChecked)
            controller.restart().resume()
            assertEquals(true, main.isChecked)
        }
    }

    /** The app's calls wait on the main thread for part of their work, so the test lets it run instead of blocking it. */
    private fun <T> await(single: Single<T>): T {
        var result: T? = null
        var error: Throwable? = null
        // subscribe does not block; waitFor keeps running the main looper so the call's
        // main-thread steps can complete.
        single.subscribe({ result = it }, { error = it })
        Rig.waitFor { result != null || error != null }
        // An error from the call is rethrown, so the test fails with the real cause.
        error?.let { throw it }
        return result!!
    }

    @Test
    fun aLoggedInMembersSessionIsExtendedWhenTheAppReturns() {
        start()
        val phone = "0912345678"
        // The member is registered through the app's own API classes, using the OTP read back from
        // the server, and then logged in.
        await(OtpApi("test").requestOtp("886", "TW", phone, null))
        await(RemoteMemberXApi("test").register("886", "TW", phone, "Abcd1234", "Abcd1234", rig.server.lastOtp(phone), null, null, null, null))
        await(MemberRepository("test").login("886", "TW", phone, "Abcd1234"))
        // The token is kept so a token issued after the return can be told apart.
        val token = ProviderRegistry.memberX.fixedBean.accountToken
        assertTrue(ProviderRegistry.memberX.isLoggedIn)

        controller.pause().stop()
        controller.restart().resume()
        // A different token after resume shows the session was renewed.
        assertTrue(Rig.waitFor { ProviderRegistry.memberX.fixedBean.accountToken != token })
        // ProviderRegistry outlives the test, so the member is cleared to let later tests start as
        // a guest.
        ProviderRegistry.memberX.clearMember()
    }

    @Test
    fun anEventPagesTabsBoundAgainReplaceTheShownTabs() {
        rig = Rig()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val group = EtRadioGroup(activity)
        val tabs = listOf(NETabBean(1, "影片", 1, "", "", "", false), NETabBean(2, "票選", 2, "", "", "", false))
        group.bindTabs(tabs, 0)
        // Binding the same two tabs again with another selected index must leave two children, not
        // four.
        group.bindTabs(tabs, 1)
        assertEquals(2, group.childCount)
    }

    @Test
    fun anEventShortcutMovedToAnotherSlotIsLaidOutInThatSlot() {
        rig = Rig()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Four slots across a 400-pixel-wide view give each slot 100 pixels.
        val shortcut = NEventShortcutItem(activity).apply { itemCount = 4 }
        activity.setContentView(shortcut, ViewGroup.LayoutParams(400, 200))
        shortcut.setItem(0, "投票", "")
        assertTrue(Rig.waitFor(2) { shortcut.getChildAt(0).width == 100 })
        shortcut.setItem(2, "投票", "")
        // Moving the only item to slot 2 puts its left edge at 2 × 100 = 200.
        assertTrue(Rig.waitFor(2) { shortcut.getChildAt(0).left == 200 })
    }
}
