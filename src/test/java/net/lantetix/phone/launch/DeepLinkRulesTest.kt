/*
 * Checks, under Robolectric, how DeepLinkUtil turns link strings into data. One test compares a
 * table of links with their expected type numbers. Another checks links that yield no data at all.
 * A third reads ids by position and keeps the referer from the query. Only the last test starts a
 * stub server through Rig, because its result depends on the API list loaded into the app's shared
 * data.
 */
package net.lantetix.phone.launch

import android.net.Uri
import net.lantetix.phone.modules.deeplink.DeepLinkUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules by which DeepLinkUtil turns a link into one of the 17 types and its ids. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null unless a test built a Rig, so tearDown stops a server only when one was started.
     */
    private var rig: Rig? = null

    @After
    fun tearDown() {
        rig?.stop()
    }

    /**
     * Turns "no data" into 0, so an unrecognised link can be checked with the same integer
     * assertion as a real type.
     */
    private fun type(link: String) = DeepLinkUtil.getDeepLinkData(app, Uri.parse(link))?.type ?: 0

    @Test
    fun eachHostGivesItsTypeByWhetherItsIdsAreNumbers() {
        val expected = linkedMapOf(
                "lantetix://news/123" to 1, "etstar://dalemon/5" to 2, "etstarcn://live/7" to 4, "lantetix://live" to 5,
                "lantetix://video/8" to 6, "lantetix://video" to 7, "lantetix://videos/9" to 8, "lantetix://videos" to 7,
                "lantetix://album/3" to 9, "lantetix://album" to 10, "lantetix://albums/3" to 10, "lantetix://launch" to 11,
                "lantetix://news/abc" to 11, "lantetix://dalemon" to 11, "lantetix://menu/2" to 12, "lantetix://coverage/4" to 13,
                "lantetix://coverage" to 11, "lantetix://nevent/6" to 14, "lantetix://nevent/6/2" to 15,
                "lantetix://beacon/1" to 16, "lantetix://beacon/1/2" to 17)
        for ((link, type) in expected) assertEquals(link, type, type(link))
    }

    @Test
    fun foreignSchemesUnknownHostsAndABeaconWithoutIdAreNoLinks() {
        for (link in listOf("https://news/123", "lantetix://nosuch/1", "lantetix://beacon/x", "lantetix://beacon")) {
            assertNull(link, DeepLinkUtil.getDeepLinkData(app, Uri.parse(link)))
            assertFalse(link, DeepLinkUtil.isDeepLink(app, Uri.parse(link)))
        }
        assertFalse(DeepLinkUtil.isDeepLink(app, null))
    }

    @Test
    fun idsKeepTheirPositionsAndTheRefererIsKept() {
        // The first segment, abc, is not a number, yet the link still gets the two-id type 15. The
        // value 42 stays the second id instead of moving up to first.
        val bean = DeepLinkUtil.getDeepLinkData(app, Uri.parse("lantetix://nevent/abc/42/7?referer=blinkfeed"))!!
        assertEquals(15, bean.type)
        assertEquals(42L, bean.secondaryId)
        assertEquals("blinkfeed", bean.referer)
    }

    @Test
    fun theTvWallLinkNeedsTheTvWallApiInTheApiList() {
        // The edited copy renames the API entry this link depends on, so once that list is loaded
        // the tv-wall link yields no data.
        rig = Rig { data ->
            val list = java.io.File(data, "launch/apilist.json")
            list.writeText(list.readText().replace("\"api_fr_bobuting_007\"", "\"unused_007\""))
        }
        rig!!.loadApiListAndConfig()
        assertEquals(0, type("lantetix://tvwall"))
        // Stopped by hand because the field is about to be replaced; tearDown then stops the
        // second Rig, which runs on the unedited data.
        rig!!.stop()
        rig = Rig()
        rig!!.loadApiListAndConfig()
        assertEquals(3, type("lantetix://tvwall"))
    }
}
