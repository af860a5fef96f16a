package net.lantetix.phone.video

import android.os.Looper
import net.lantetix.phone.mvp.model.api.AppApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.MemberRepository
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The stub server for one test, with the API list and config loaded as Main loads them, and a wait that runs the main looper. */
internal class VideoRig {
    val server: StubServer = StubServer.start(0)

    init {
        System.setProperty("apilist.url", server.apiListUrl())
        val client = AppApiClient("test")
        ProviderRegistry.appData.setApiList(client.fetchApiList(server.apiListUrl()).blockingGet())
        ProviderRegistry.appData.setConfig(client.getConfig().blockingGet())
    }

    fun stop() = server.stop()

    /** Registers a member on the server (setup) and logs in through the app's member repository. */
    fun logIn(phone: String, password: String = "secret1") {
        post("api_otp", """{"method":"regist_post","phone":"$phone"}""")
        post("api_member", """{"method":"regist","phone":"$phone","region_num":"886","region_code":"TW",
            |"code":"${server.lastOtp(phone)}","pwd":"$password","pwd_chk":"$password"}""".trimMargin())
        MemberRepository("test").login("886", "TW", phone, password).subscribe({}, {})
        check(waitFor { ProviderRegistry.memberX.isLoggedIn }) { "login" }
    }

    private fun post(api: String, json: String) {
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.baseUrl() + "/api/" + api).post(body).build()).execute().close()
    }

    companion object {
        fun waitFor(seconds: Int = 15, done: () -> Boolean) = net.lantetix.phone.launch.Rig.waitFor(seconds, done)
    }
}

/** The texts of the shown text views under the view (recycler rows included once laid out). */
internal fun android.view.View.shownTexts(): List<String> {
    val found = ArrayList<String>()
    fun walk(v: android.view.View) {
        if (v.visibility != android.view.View.VISIBLE) return
        if (v is android.widget.TextView && v.text.isNotEmpty()) found.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return found
}

/** Lays the activity's window out at phone size, so recycler views bind their rows. */
internal fun android.app.Activity.layOut(): android.view.View {
    val root = window.decorView
    root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 6000)
    return root
}

/** Waits until every text shows in the activity. */
internal fun android.app.Activity.waitForTexts(vararg texts: String, seconds: Int = 20): Boolean =
    VideoRig.waitFor(seconds) { layOut().shownTexts().let { shown -> texts.all { t -> shown.any { it.contains(t) } } } }
