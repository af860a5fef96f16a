/*
 * Checks the live reminders and the beacon campaign end to end. Reminders are stored through the
 * Room DAO, scheduled through AlarmManagerHelper, and fired by handing AlarmReceiver the intent
 * the shadow AlarmManager holds. The beacon tests queue an advertisement in Robolectric's LE
 * scanner shadow, then follow the chain from the campaign link to the scan service, its
 * notification, and the campaign web page. The remaining tests drive BeaconScanWorker and
 * BeaconBleScanner directly and check they leave no thread, scan callback or report behind.
 * Campaign state sits in ProviderRegistry.beacon beyond a single test, so tearDown clears it.
 */
package net.lantetix.phone.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ExtLauncherActivity
import net.lantetix.phone.WebViewActivity
import net.lantetix.phone.database.bookmark.EventEntity
import net.lantetix.phone.helper.AlarmManagerHelper
import net.lantetix.phone.mvp.data.bean.BluetoothScanResultBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.receiver.AlarmReceiver
import net.lantetix.phone.mvp.receiver.DeviceBootReceiver
import net.lantetix.phone.mvp.repository.LauncherRepository
import net.lantetix.phone.mvp.service.EtBeaconScanService
import net.lantetix.phone.mvp.service.worker.BeaconBleScanner
import net.lantetix.phone.mvp.service.worker.BeaconScanWorker
import net.lantetix.phone.mvp.service.worker.BeaconScanner
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.settings.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor
import stubserver.StubServer

/** Live reminders (alarm, reboot) and the beacon campaign (scan through Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner::class)
class ReminderBeaconJobsTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager)
    /**
     * The reminder DAO of the app's database, fetched again on each access.
     */
    private val reminders get() = ProviderRegistry.dataBase.liveReminderDao()

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        AppDriver.loadApiList(server)
        // Fine location is granted up front so the beacon scans don't fail the app's location
        // permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        net.lantetix.phone.launch.Rig.startWorkManager()
    }

    @After
    fun tearDown() {
        // Campaigns are cleared because ProviderRegistry.beacon outlives the test, and the
        // refused-start test relies on there being no campaign at first.
        ProviderRegistry.beacon.clearCampaigns()
        server.stop()
    }

    /**
     * Finds the one scheduled alarm whose intent carries this id in KEY_ALARM_VIDEO_ID (a missing
     * extra reads as 0); single fails if none or several match.
     */
    private fun alarmFor(id: Long) = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getLongExtra("KEY_ALARM_VIDEO_ID", 0) == id }

    /** Like AppDriver.pump, but the main looper's clock runs too (the launcher and the scanner post delayed steps). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor moves the paused main looper's clock 100 ms per round, so delayed posts
            // become due; a step posted 2 s ahead runs after about 20 rounds. AppDriver.pump's
            // idle() only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Returns the first notification whose EXTRA_TEXT equals the text, or null if none does.
     */
    private fun shown(text: String) = notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }

    @Test
    fun aLiveReminderRingsFiveMinutesAheadWithANotificationThatOpensTheLiveAndIsThenDropped() {
        val start = System.currentTimeMillis() + 3_600_000
        AppDriver.await(reminders.insert(EventEntity(501, start, start + 3_600_000, "晚間直播", 0)))
        AlarmManagerHelper.scheduleAlarm(app, start, 501)
        val alarm = alarmFor(501)
        // The alarm rings 300_000 ms (five minutes) before the start: with start at now +
        // 3_600_000 it is due at now + 3_300_000.
        assertEquals(start - 300_000, alarm.triggerAtTime)

        // The receiver gets the very intent the alarm would deliver, so the video id extra comes
        // with it.
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

        AppDriver.pump { shown("晚間直播") != null }
        val reminder = shown("晚間直播")!!
        assertEquals(app.getString(R.string.live_remind_title), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(ExtLauncherActivity::class.java.name, tap.component!!.className)
        // The tap opens the launcher with the same push_bundle shape as push notifications:
        // msgType "j" and the reminder id as msgNews_id.
        assertEquals(listOf("j", 501L), tap.getBundleExtra("push_bundle")!!.let { listOf(it.getString("msgType"), it.getLong("msgNews_id")) })
        // await rethrows the Single's error, so a failing queryById here means the reminder was
        // deleted after it rang.
        AppDriver.pump { runCatching { AppDriver.await(reminders.queryById(501)) }.isFailure }

        // an alarm whose reminder is gone shows nothing
        val before = notifications.allNotifications.size
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // With done already true, pump skips its loop and runs one final idle of the main looper,
        // enough for posted work to land.
        AppDriver.pump { true }
        assertEquals(before, notifications.allNotifications.size)
    }

    @Test
    fun afterARebootStoredRemindersAreScheduledAgainAndAnEndedOneAtOnce() {
        val now = System.currentTimeMillis()
        // Reminder 601 starts in two hours; 602 started three hours ago and ended one hour ago.
        AppDriver.await(reminders.insert(EventEntity(601, now + 7_200_000, now + 10_800_000, "明日直播", now)))
        AppDriver.await(reminders.insert(EventEntity(602, now - 10_800_000, now - 3_600_000, "已結束", now)))

        DeviceBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        AppDriver.pump { alarms.scheduledAlarms.size >= 2 }
        // 601 keeps the five-minute lead: now + 7_200_000 - 300_000 = now + 6_900_000.
        assertEquals(now + 7_200_000 - 300_000, alarmFor(601).triggerAtTime)
        // The ended reminder is scheduled at reboot time less the same 300_000 lead, so its
        // trigger lies between now - 300_000 and the present minus 300_000 and is already due.
        assertTrue(alarmFor(602).triggerAtTime in now - 300_000..System.currentTimeMillis() - 300_000)
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15 UUID major minor tx power. */
    private fun advertisement(uuid: String, major: Int, minor: Int): ScanRecord {
        // The 36-character UUID loses its dashes, leaving 32 hex digits; each pair is parsed into
        // one of 16 bytes.
        val id = uuid.replace("-", "").chunked(2).map { it.toInt(16).toByte() }
        val bytes = byteArrayOf(2, 1, 6, 26, 0xFF.toByte(), 0x4C, 0, 2, 21) + id +
                byteArrayOf((major shr 8).toByte(), major.toByte(), (minor shr 8).toByte(), minor.toByte(), (-59).toByte(), 0)
        // The static parser is called through reflection with a null receiver.
        return ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
    }

    @Test
    fun aBeaconOfTheCampaignFromItsLinkShowsItsNotificationWhichOpensTheCampaignPage() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val air = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        // The queued result is handed to any scan the app starts, carrying the advertisement with
        // major 2, minor 1.
        air.addScanResult(ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), 1, 1, 0, 255, -59, -60, 0,
                advertisement("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 2, 1), 0))

        // the campaign's link: the launcher loads campaign 2 from the server and (re)starts the scan service
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("lantetix://beacon/2")).setClass(app, ExtLauncherActivity::class.java)
        Robolectric.buildActivity(ExtLauncherActivity::class.java, link).setup()
        var start: Intent? = null
        waitFor {
            // Started services come off a queue that each poll drains; the first one with action
            // start_by_campaign is kept, and "?: start" holds on to it on later polls.
            start = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "start_by_campaign" } ?: start
            start != null
        }
        assertEquals(2L, ProviderRegistry.beacon.currentCampaign!!.campaignId)

        // The scan service runs with the launcher's start intent, using flags 0 and start id 1.
        val service = Robolectric.buildService(EtBeaconScanService::class.java, start).create().startCommand(0, 1)
        waitFor { shown("大廳") != null }
        val found = shown("大廳")!!
        assertEquals("常設展", found.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val tap = shadowOf(found.contentIntent).savedIntent
        // The tap target is campaign 2's link extended by one more path segment.
        assertEquals("lantetix://beacon/2/211", tap.dataString)
        // The service is destroyed before the tap is followed, so its scan doesn't run on into the
        // next step.
        service.destroy()

        val launcher = Robolectric.buildActivity(ExtLauncherActivity::class.java, tap).setup().get()
        var page: Intent? = null
        // Each poll takes the next started activity and keeps the last one seen, until it is the
        // WebViewActivity.
        waitFor { page = shadowOf(launcher).nextStartedActivity ?: page; page?.component?.className == WebViewActivity::class.java.name }
        val url = page!!.getStringExtra("net.lantetix.ETStarCN.Url")!!
        // The URL comes first as the assertion message, so a failure shows the page actually
        // opened.
        assertTrue(url, url.startsWith(server.baseUrl() + "/web/beacon_211?") && url.contains("collect=211"))
        assertEquals(21L, page!!.getLongExtra("net.lantetix.ETStarCN.BeaconEventId", 0))
    }

    @Test
    fun aCampaignStartAfterARefusedOneKeepsTheScanServiceUntilTheCampaignEnds() {
        // no campaign yet: the start is refused and the service is to stop
        val service = Robolectric.buildService(EtBeaconScanService::class.java, Intent("start_by_campaign")).create().startCommand(0, 1)
        // The campaigns come from the stub server through LauncherRepository and are saved before
        // the second start, so that start finds one.
        ProviderRegistry.beacon.lastUpdateTime = 2
        ProviderRegistry.beacon.saveCampaigns(LauncherRepository("test").loadBeaconCampaigns().blockingGet())
        service.withIntent(Intent("start_by_campaign")).startCommand(0, 2)
        // the campaign ends: the next start is refused again
        ProviderRegistry.beacon.clearCampaigns()
        // After clearCampaigns, start id 3 is refused again, and this refusal is the one expected
        // to stop the service.
        service.withIntent(Intent("start_by_campaign")).startCommand(0, 3)

        // Plain sleeps, with no looper run: at half of REMAIN_STOP_DELAY no stop may have been
        // asked for yet.
        Thread.sleep(BeaconUtils.REMAIN_STOP_DELAY / 2)
        assertNull(shadowOf(app).nextStoppedService)
        Thread.sleep(BeaconUtils.REMAIN_STOP_DELAY)
        // After one and a half delays the queue must hold exactly one stop in all; a stop left
        // over from the first refusal would make two.
        assertEquals(1, generateSequence { shadowOf(app).nextStoppedService }.count())
        service.destroy()
    }

    @Test
    fun aBeaconScanWorkRunToItsEndLeavesNoThreadBehind() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The count is taken before the run and compared after it, so threads left by other tests
        // don't count.
        fun scanThreads() = Thread.getAllStackTraces().keys.count { it.name == "BeaconScanHandler" && it.isAlive }
        val before = scanThreads()
        val input = Data.Builder().putString("key_str_uuid", "e2c56db5-dffb-48d2-b060-d0f5a71096e0").putLong("key_long_stop_interval", 300).build()
        // The synchronous Executor runs the worker's background tasks in place.
        val worker = BeaconScanWorker(app, WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1,
                Executor { it.run() }, WorkManagerTaskExecutor(), WorkerFactory.getDefaultWorkerFactory()))

        // doWork on a worker thread as WorkManager calls it; nothing stops the worker after it ends
        var result: ListenableWorker.Result? = null
        // doWork runs on its own thread so waitFor can keep the main looper's clock moving
        // meanwhile.
        Thread { result = worker.doWork() }.start()

        waitFor { result != null }
        assertTrue(result is ListenableWorker.Result.Success)
        waitFor { scanThreads() == before }
    }

    @Test
    fun aBeaconScanWorkStoppedAsItsScanRunsStopsTheScanAndEnds() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // The stop interval is much longer than in the previous test, so the run has to end
        // through stop().
        val input = Data.Builder().putString("key_str_uuid", "e2c56db5-dffb-48d2-b060-d0f5a71096e0").putLong("key_long_stop_interval", 60000).build()
        val worker = BeaconScanWorker(app, WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1,
                Executor { it.run() }, WorkManagerTaskExecutor(), WorkerFactory.getDefaultWorkerFactory()))

        // the system stops the worker once its scan runs, before the worker thread waits (held here at its lock)
        var result: ListenableWorker.Result? = null
        // Holding the worker's lock monitor makes doWork block when it reaches awaitLock; that
        // state is seen as BLOCKED with awaitLock on its stack. stop() is called there, and the
        // worker thread only proceeds once the block exits.
        synchronized(BeaconScanWorker::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(worker)) {
            val thread = Thread { result = worker.doWork() }.apply { start() }
            waitFor { thread.state == Thread.State.BLOCKED && thread.stackTrace.any { it.methodName == "awaitLock" } }
            worker.stop()
        }

        waitFor { result != null }
        // An empty callback list in the shadow scanner shows the stopped worker also stopped its
        // scan.
        assertTrue(Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun aScanStoppedRightAfterItsStartReportsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val listener = object : BeaconScanner.ScanListener {
            var reports = 0
            override fun onScanResults(results: List<BluetoothScanResultBean>) { reports++ }
            override fun onScanStopped() {}
            override fun onScanError() {}
        }
        val scanner = BeaconBleScanner()
        scanner.setListener(listener)
        scanner.setUuid("e2c56db5-dffb-48d2-b060-d0f5a71096e0")
        scanner.startScan()
        scanner.stopScan()

        // Fifty rounds give the main looper 5 s of clock time, so any report from the cancelled
        // scan would have arrived.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertEquals(0, listener.reports)
        // Called only after the count is checked, so release itself cannot hide a late report.
        scanner.release()
    }
}
