package net.lantetix.phone.video

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.MainActivity
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper
import net.lantetix.phone.mvp.data.responsevo.SubcategoryRespVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EtVideoPlayerActivity
import net.lantetix.phone.mvp.view.activity.SeeAllActivity
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity
import net.lantetix.phone.mvp.view.activity.SubscriptionActivity
import net.lantetix.phone.mvp.view.activity.VideoNewsActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Video browsing: its screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class VideoBrowsingTest {
    private lateinit var rig: VideoRig

    @Before
    fun setUp() {
        rig = VideoRig()
    }

    @After
    fun tearDown() = rig.stop()

    private fun program(id: Long, title: String): SubcategoryBean = SubcategoryMapper.toSubcategoryBean(SubcategoryRespVo().apply {
        this.id = id
        this.title = title
        url = rig.server.baseUrl() + "/api/api_fr_bobuting_004?id=$id"
    })

    private fun main(type: String): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("net.lantetix.ETStarCN.DeepLinkData", Bundle().apply { putString("m1_type", type) })
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    // Menu k opens the video tab: the categories' video rows and the programs channel, from FR_BOBUTING_009.
    @Test
    fun theVideoTabShowsTheCategoriesAndThePrograms() {
        val main = main("k")
        assertTrue(main.waitForTexts("熱門新聞", "早安新聞 精華", "生活美食", "美食週報"))
        assertTrue(rig.server.count("/api/api_fr_bobuting_009") > 0)
    }

    // "See all" of a category lists its videos (FR_BOBUTING_002 with the category's url).
    @Test
    fun seeAllListsTheVideosOfTheCategory() {
        val extras = SeeAllActivity.Builder.create().setTitle("生活美食")
            .setDataString(rig.server.baseUrl() + "/api/api_fr_bobuting_002?category=2").setShowOnline(true)
            .setGaScreen("tv/生活美食", "").build()
        val intent = Intent(RuntimeEnvironment.getApplication(), SeeAllActivity::class.java).putExtras(extras)
        val activity = Robolectric.buildActivity(SeeAllActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("美食週報 夜市小吃", "美食週報 山城咖啡"))
        assertTrue(activity.layOut().shownTexts().none { it.contains("早安新聞 精華") })
    }

    // A program page lists the program's videos (FR_BOBUTING_004 at its url); a guest's follow asks for login and
    // stores nothing; the member's follow stores the bookmark the server gave, the unfollow removes it.
    @Test
    fun aProgramPageListsItsVideosAndFollowsAndUnfollowsIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubcategoryActivity::class.java)
            .putExtra("net.lantetix.ETStarCN.SubcategoryBean", program(302, "美食週報"))
            .putExtra("net.lantetix.ETStarCN.GaScreenName", "tv").putExtra("net.lantetix.ETStarCN.GaLabel", "美食週報")
        val activity = Robolectric.buildActivity(SubcategoryActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("美食週報 夜市小吃", "美食週報 山城咖啡"))
        val toggle = activity.findViewById<View>(R.id.subscription_check_box_with_text)
        toggle.performClick()
        assertTrue(VideoRig.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(0L, favoriteOf(302))
        ShadowDialog.getLatestDialog().dismiss()
        rig.logIn("0911000028")
        try {
            toggle.performClick()
            assertTrue(VideoRig.waitFor { favoriteOf(302) > 0 && ShadowToast.getTextOfLatestToast() == activity.getString(R.string.subscription) })
            toggle.performClick()
            assertTrue(VideoRig.waitFor { favoriteOf(302) == 0L && ShadowToast.getTextOfLatestToast() == activity.getString(R.string.cancelled_subscription) })
        } finally {
            ProviderRegistry.memberX.clearMember()
        }
    }

    // The subscriptions page lists the programs it is given; following one there stores its bookmark, unfollowing
    // removes it.
    @Test
    fun theSubscriptionPageFollowsAndUnfollowsAProgram() {
        val extras = SubscriptionActivity.Builder.createArgs(listOf(program(301, "早安新聞"), program(302, "美食週報")))
            .withGaNames("tv", "").withBackToPrevious(true).build()
        val intent = Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity::class.java).putExtras(extras)
        rig.logIn("0911000029")
        try {
            val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
            assertTrue(activity.waitForTexts("早安新聞", "美食週報"))
            activity.toggleOf("早安新聞").performClick()
            assertTrue(VideoRig.waitFor { favoriteOf(301) > 0 })
            assertTrue(VideoRig.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.subscription) })
            activity.toggleOf("早安新聞").performClick()
            assertTrue(VideoRig.waitFor { favoriteOf(301) == 0L })
            assertEquals(0L, favoriteOf(302))
        } finally {
            ProviderRegistry.memberX.clearMember()
        }
    }

    // The video-news page lists the channel's videos (its news list at the channel's url); a row opens the player.
    @Test
    fun theVideoNewsPageListsTheVideosAndOpensOne() {
        val channel = SingleChannelBean(1, "熱門新聞", rig.server.baseUrl() + "/api/video_news?channel=1", "", "", 0, "")
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoNewsActivity::class.java)
            .putExtras(VideoNewsActivity.Args.create(channel).setLaunchType(2).build())
        val activity = Robolectric.buildActivity(VideoNewsActivity::class.java, intent).setup().get()
        assertTrue(activity.waitForTexts("早安新聞 精華", "颱風動態 最新路徑"))
        activity.layOut().touchables.first { it.id == R.id.video_title && (it as android.widget.TextView).text == "颱風動態 最新路徑" }.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EtVideoPlayerActivity::class.java.name, next.component!!.className)
        assertEquals(5002L, next.getLongExtra("key_jump_item_id", 0))
    }

    private fun favoriteOf(id: Long): Long = ProviderRegistry.dataBase.subcategoryBookmarkDao().queryById(id).map { it.favoriteId }
        .onErrorReturnItem(0L).subscribeOn(Schedulers.io()).blockingGet()

    /** The follow toggle of the subscription row that shows the title. */
    private fun android.app.Activity.toggleOf(title: String): View {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        layOut()
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            if (row.shownTexts().contains(title)) return row.findViewById(R.id.subscription_check_box_with_text)
        }
        throw AssertionError("no row $title")
    }

    // Menu l opens the TV wall: one cover per program (FR_BOBUTING_007).
    @Test
    fun theTvWallShowsACoverPerProgram() {
        val main = main("l")
        assertTrue(main.waitForTexts("早安新聞", "美食週報"))
        assertTrue(rig.server.count("/api/api_fr_bobuting_007") > 0)
    }

    // Menu j opens the live list; ticking the upcoming programme's reminder stores it and sets its alarm.
    @Test
    fun theLiveListShowsTheProgrammesAndSetsAReminder() {
        val main = main("j")
        assertTrue(main.waitForTexts("新聞台 24小時直播", "跨年晚會 直播"))
        // The programme on air shows no reminder box; the upcoming one does.
        val box = main.layOut().touchables.first { it.id == R.id.live_remind_me && it.isShown }
        box.performClick()
        val dao = ProviderRegistry.dataBase.liveReminderDao()
        assertTrue(VideoRig.waitFor { dao.queryAll().subscribeOn(Schedulers.io()).blockingGet().any { it.id == 7002L } })
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The alarm is set on the main thread once the stored reminder is handed back.
        assertTrue(VideoRig.waitFor { alarms.nextScheduledAlarm != null })
    }
}
