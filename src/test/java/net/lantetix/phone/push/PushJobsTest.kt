/*
 * Drives the push entry points the way the push SDKs would, then checks what the app does with
 * them. Getui payloads go into GetUiMessageService through receive(), which wraps the JSON in a
 * GTTransmitMessage. The outcome is read back in three places: the shadow NotificationManager, the
 * tap intent's push_bundle, and the registrations the stub server recorded through
 * SettingsHandlers. Every test first starts the stub server and loads its API list, because the
 * app's calls go to the URLs in that list. The BlinkFeed test instead asks the stream plugin for a
 * timeline and checks its deep links.
 */
package net.lantetix.phone.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.htc.blinkfeed.BlinkFeed
import com.htc.blinkfeed.data.Timeline
import com.igexin.sdk.message.GTTransmitMessage
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.blinkfeed.BlinkFeedStreamPlugin
import net.lantetix.phone.ExtLauncherActivity
import net.lantetix.phone.modules.cloudmessage.EtFirebaseMessagingService
import net.lantetix.phone.modules.cloudmessage.GetUiMessageService
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.settings.AppDriver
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
import stubserver.SettingsHandlers
import stubserver.StubServer

/** Push messages and registration through the push services' own entries (Getui, Firebase stand-ins). */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the current application's NotificationManager shadow for its
     * notifications afresh.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        server = StubServer.start(0)
        // The property is set before loadApiList, so the app resolves the API list URL to this
        // test's server; loadApiList then stores the fetched list in ProviderRegistry.appData.
        System.setProperty("apilist.url", server.apiListUrl())
        AppDriver.loadApiList(server)
    }

    @After
    fun tearDown() = server.stop()

    private fun receive(service: GetUiMessageService, json: String) {
        val message = GTTransmitMessage()
        // The payload is written into the declared field through reflection with access checks
        // turned off; Kotlin's toByteArray() encodes the JSON, Chinese text included, as UTF-8.
        GTTransmitMessage::class.java.getDeclaredField("payload").apply { isAccessible = true }.set(message, json.toByteArray())
        service.onReceiveMessageData(app, message)
    }

    @Test
    fun aPushShowsANotificationThatOpensItsTargetAndARepeatIsDropped() {
        val service = Robolectric.setupService(GetUiMessageService::class.java)
        val typhoon = """{"title":"快訊","message":"颱風明晨登陸","msgType":"a","msgNews_id":123,"msgUrl":"","adult":"false","pics":""}"""

        receive(service, typhoon)

        // single() fails unless exactly one notification was posted for the first payload.
        val shown = notifications.allNotifications.single()
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(ExtLauncherActivity::class.java.name, tap.component!!.className)
        val push = tap.getBundleExtra("push_bundle")!!
        // msgNews_id arrives as the JSON number 123 and must come back from the bundle as the long
        // 123L.
        assertEquals(listOf("a", 123L, "颱風明晨登陸"), listOf(push.getString("msgType"), push.getLong("msgNews_id"), push.getString("message")))

        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Clearing the shown notifications first means an empty list here proves the repeat of
        // msgNews_id 123 posted nothing new.
        receive(service, typhoon)
        assertTrue(notifications.allNotifications.isEmpty())

        // "123" appears only in msgNews_id, so this sends the same message under id 124, which
        // counts as new and shows exactly one notification.
        receive(service, typhoon.replace("123", "124"))
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun aPushOfAnUnknownTypeOrAnUnreadablePayloadShowsNothing() {
        val service = Robolectric.setupService(GetUiMessageService::class.java)
        // One payload has the unlisted msgType "zz" and the other is not JSON; neither may post
        // anything, and neither may throw out of onReceiveMessageData.
        receive(service, """{"title":"t","message":"m","msgType":"zz","msgNews_id":1,"msgUrl":"","adult":"false","pics":""}""")
        receive(service, "not json")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun theClientIdIsRegisteredWithThePushSettingAndAnnounced() {
        var announced = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { announced++ }
        }, android.content.IntentFilter("event_id_cm_token_registered"))
        val service = Robolectric.setupService(GetUiMessageService::class.java)
        // With the push setting off, the registration is expected to carry push "0".
        ProviderRegistry.preference.getAppPreference().setPushUiNotification(false)

        // The empty client id comes first; the size check below expects it to be skipped, so only
        // "cid-0001" reaches the server.
        service.onReceiveClientId(app, "")
        service.onReceiveClientId(app, "cid-0001")

        AppDriver.pump { SettingsHandlers.registrations(server).containsKey("cid-0001") }
        assertEquals("0", SettingsHandlers.registrations(server)["cid-0001"]!!["push"])
        assertEquals(1, SettingsHandlers.registrations(server).size)
        // pump waits for exactly one announcement, so a second broadcast, such as one for the
        // empty id, would make it time out.
        AppDriver.pump { announced == 1 }
        // kept where the settings screen reads the token (its push rows are enabled only with one)
        assertEquals("cid-0001", net.lantetix.phone.modules.cloudmessage.FcmTokenManager.fetchToken())
    }

    @Test
    fun aNewFirebaseTokenIsSavedAndRegisteredAgain() {
        // The push setting is on before the tokens arrive, so each registration is expected to
        // carry push "1".
        ProviderRegistry.preference.getAppPreference().setPushUiNotification(true)
        val service = Robolectric.setupService(EtFirebaseMessagingService::class.java)
        service.onNewToken("token-A")
        service.onNewToken("token-B")

        // Both tokens must reach the server: each new token is registered on its own, not only the
        // latest one.
        AppDriver.pump { SettingsHandlers.registrations(server).keys == setOf("token-A", "token-B") }
        assertEquals("1", SettingsHandlers.registrations(server)["token-B"]!!["push"])
        assertEquals("token-B", ProviderRegistry.preference.getCloudMessagePreference().getCmToken())
    }

    @Test
    fun blinkFeedGetsTheServersHeadlinesAsDeepLinks() {
        var timeline: Timeline? = null
        // The timeline request runs on its own thread so the test thread stays free to run the
        // main looper through pump until the result is set.
        Thread { timeline = BlinkFeed.requestTimeline(app, BlinkFeedStreamPlugin::class.java, "") }.start()
        AppDriver.pump { timeline != null }

        val stories = timeline!!.stories
        assertTrue(stories.isNotEmpty())
        val first = stories[0]
        assertEquals(Intent.ACTION_VIEW, first.action.action)
        // Each story's VIEW intent is the scheme and host from string resources, then the story
        // id, then the BlinkFeed referer, e.g. "<scheme>://<host>/<id>?referer=<referer>".
        assertEquals("${app.getString(R.string.deeplink_et_scheme)}://${app.getString(R.string.deeplink_et_host_news)}/${first.id}?referer=${app.getString(R.string.deeplink_referer_blinkfeed)}", first.action.dataString)
        assertTrue(first.title.isNotEmpty())
    }
}
