package net.lantetix.phone.launch

import android.Manifest
import android.os.Looper
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** The stub server for one test, optionally on an edited copy of stubs/data, and a wait that lets the app's threads run. */
internal class Rig(edit: ((File) -> Unit)? = null) {
    private val copy: File? = edit?.let { change ->
        val dir = java.nio.file.Files.createTempDirectory("launch-data").toFile()
        File("stubs/data").copyRecursively(dir)
        change(dir)
        dir
    }
    val server: StubServer

    init {
        copy?.let { System.setProperty("stub.data", it.path) }
        server = StubServer.start(0)
        System.clearProperty("stub.data")
        System.setProperty("apilist.url", server.apiListUrl())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startWorkManager()
        // No beacon campaign left current by an earlier test: the launcher then skips its Bluetooth check.
        ProviderRegistry.beacon.clearCampaigns()
        // Bluetooth is on (a beacon link asks to turn it on otherwise).
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** What Main does first: the API list and then the config, stored where every screen reads them. */
    fun loadApiListAndConfig() {
        val client = AppApiClient("test")
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
    }

    fun stop() {
        server.stop()
        copy?.deleteRecursively()
    }

    companion object {
        /**
         * What work-runtime's manifest provider does at a process start (Robolectric starts no library providers), for this
         * test's application: a work that an earlier test left running (its step posted to a main looper since reset) would
         * hold up every work queued after it.
         */
        fun startWorkManager() = androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImpl(
            RuntimeEnvironment.getApplication(), androidx.work.Configuration.Builder().build(), androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor()))

        /** Runs the main looper (and real time for the app's I/O threads) until done() or the time is up. */
        fun waitFor(seconds: Int = 15, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (done()) return true
                Thread.sleep(50)
            }
            return done()
        }
    }
}
