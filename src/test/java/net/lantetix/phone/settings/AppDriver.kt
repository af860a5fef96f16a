package net.lantetix.phone.settings

import android.os.Looper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.model.api.OtpApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.MemberRepository
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Test helper (not tested): drives the app's asynchronous calls from the test (main) thread. */
object AppDriver {
    /** Runs the main looper until [done] holds (the app's io threads post their results there). */
    fun pump(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Subscribes on an io thread (Room refuses the main thread) and waits while the main looper runs. */
    fun <T : Any> await(single: Single<T>): T {
        var result: Result<T>? = null
        single.subscribeOn(Schedulers.io()).subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        pump { result != null }
        return result!!.getOrThrow()
    }

    /** The launcher's first step: the API list from the server. */
    fun loadApiList(server: StubServer) {
        ProviderRegistry.appData.setApiList(AppApiClient("test").fetchApiList(server.apiListUrl()).blockingGet())
    }

    /** Registers the phone with the OTP the server sent, then logs in through MemberRepository. */
    fun login(server: StubServer, phone: String = "0912345678", password: String = "secret123") {
        await(OtpApi("test").requestOtp("886", "TW", phone, null))
        val code = server.lastOtp(phone)
        await(RemoteMemberXApi("test").register("886", "TW", phone, password, password, code, null, null, null, null))
        await(MemberRepository("test").login("886", "TW", phone, password))
        pump { ProviderRegistry.memberX.isLoggedIn }
    }
}
