/*
 * Drives a chat room view end to end under Robolectric against a stub server started anew for each
 * test. setUp points the API list at the server, resets the SDK's shared HTTP client, reruns SDK
 * validation and mounts a ChatroomContainerView in a plain activity on room live-1. Each test
 * registers and logs in a member, connects, then acts through the view's widgets or the output
 * view's chatroomManager. It polls with idle until the list, the visible views or the server's
 * recorded texts catch up. tearDown disconnects the view before it stops the server.
 */
package io.privobex

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.privobex.android.sdk.base.credential.Credentials
import io.privobex.android.sdk.messaging.ui.ChatroomOutputView
import io.privobex.android.sdk.messaging.ui.MessageOperationDialog
import net.lantetix.ETStarCN.R
import net.lantetix.phone.chatroom.ChatroomContainerView
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.LauncherRepository
import net.lantetix.phone.mvp.repository.MemberRepository
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The live-stream chat of ChatroomContainerView (as EtLiveStreamingActivity hosts it) against the stub chat server. */
@RunWith(RobolectricTestRunner::class)
class ChatroomJobTest {
    companion object {
        /** Android's runtime sets http.agent, which the SDK sends as User-Agent; Robolectric doesn't. */
        @JvmStatic
        @org.junit.BeforeClass
        fun androidUserAgent() {
            // Runs once before any test of the class, so the property is in place before setUp
            // makes its first SDK call; a value that is already set is left as it is.
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)")
        }
    }

    private lateinit var server: stubserver.StubServer
    private lateinit var activity: FragmentActivity
    private lateinit var chat: ChatroomContainerView

    @Before
    fun setUp() {
        // Port 0 lets the operating system pick a free port; the server must be up before its
        // API-list URL is published and loaded synchronously with blockingGet.
        server = stubserver.StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        ProviderRegistry.appData.setApiList(LauncherRepository("test").loadApiList().blockingGet())
        // The SDK's shared client got its User-Agent header when this JVM first loaded ApiFactory; if a test class
        // without http.agent (Android's runtime always sets it, Robolectric doesn't) came first, that header is null
        // and every SDK call dies on OkHttp's dispatcher: start from a plain client then.
        com.jalderio.android.http.HttpClients.buildClient(com.jalderio.android.http.HttpClients.getClient().newBuilder().apply { interceptors().clear() })
        // the application validated the SDK before this server was up: again, as the app's onCreate does
        val init = Credentials.init(RuntimeEnvironment.getApplication(), "YOUR_PRIVOBEX_CLIENT_ID", "YOUR_PRIVOBEX_SIGNATURE")
        // Credentials.init returns a task; idle pumps the main looper until that task completes,
        // so callbacks posted there can run, and fails after 15 seconds.
        idle({ init.isComplete }, "SDK validation")
        // setup() takes the activity through create, start and resume before the view is added to
        // it.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        chat = ChatroomContainerView(activity)
        activity.setContentView(chat, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Room live-1 is the room whose archive and stored texts the tests check through
        // ChatHandlers.texts.
        chat.setRoomId("live-1")
    }

    @After
    fun tearDown() {
        // The view is disconnected before the server stops.
        chat.disconnect()
        server.stop()
    }

    /**
     * Subscribes, then pumps the main looper through idle until either callback fires; an error is
     * rethrown to fail the test, and a timeout fails with "reply".
     */
    private fun <T : Any> io.reactivex.Single<T>.await(): T {
        var value: T? = null
        var error: Throwable? = null
        subscribe({ value = it }, { error = it })
        idle({ value != null || error != null }, "reply")
        error?.let { throw it }
        // The loop above exits only once value or error is set, and a set error has already been
        // thrown, so value is non-null here.
        return value!!
    }

    /**
     * Each round advances the paused main looper by 50 ms of virtual time and sleeps 20 ms of real
     * time so that work on other threads can progress; the deadline is wall-clock, e.g. the
     * default 15 s gives up once the clock passes start + 15000 ms.
     */
    private fun idle(cond: () -> Boolean, what: String, seconds: Int = 15) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Registers the phone number over plain HTTP: it asks for an OTP, registers with the code the
     * server reports through lastOtp, then logs in through MemberRepository so the app's member
     * state is set.
     */
    private fun login(phone: String) {
        val json = MediaType.parse("application/json")
        val http = OkHttpClient()
        fun post(api: String, body: String) =
                http.newCall(Request.Builder().url(server.baseUrl() + "/api/" + api).post(RequestBody.create(json, body)).build()).execute().close()
        post("api_otp", """{"method":"regist_post","phone":"$phone"}""")
        post("api_member", """{"method":"regist","phone":"$phone","code":"${server.lastOtp(phone)}","pwd":"secret1","pwd_chk":"secret1"}""")
        // await pumps the main looper, so the login result has arrived before the test goes on.
        MemberRepository("test").login("886", "TW", phone, "secret1").await()
    }

    /**
     * These getters look the views up on each access, so they follow the view's current children.
     */
    private val output get() = chat.findViewById<ChatroomOutputView>(R.id.chatroom_output_view)
    private val list get() = chat.findViewById<RecyclerView>(android.R.id.list)
    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; a missing id throws
     * instead of returning false.
     */
    private fun shown(id: Int) = chat.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Waits first for the manager to report CONNECTED, then for the list to hold the 3 archived
     * messages of live-1; the tests count up from 3.
     */
    private fun connect() {
        chat.connect()
        idle({ output.chatroomManager?.state == io.privobex.android.sdk.messaging.ChatroomState.CONNECTED }, "connected")
        idle({ list.adapter!!.itemCount == 3 }, "archived messages")
    }

    /**
     * Relies on the input area's first child being a row whose second child is the text field and
     * whose third is the send button.
     */
    private fun send(text: String) {
        val input = chat.findViewById<ViewGroup>(android.R.id.inputArea)
        val row = input.getChildAt(0) as ViewGroup
        (row.getChildAt(1) as EditText).setText(text)
        row.getChildAt(2).performClick()
    }

    /**
     * Measures and lays the list out at a fixed 1080x1920, scrolls to the last position and lays
     * it out again so that row gets a bound view holder; findViewHolderForAdapterPosition returns
     * null for a row that is not laid out.
     */
    private fun lastItemText(): CharSequence {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.layout(0, 0, 1080, 1920)
        val holder = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!
        return holder.itemView.findViewById<TextView>(android.R.id.message).text
    }

    @Test
    fun loggedOutUserSeesTheLoginPrompt() {
        ProviderRegistry.memberX.clearMember()
        chat.connect()
        // No idle separates connect from this check, so login_view must already be visible when
        // connect returns.
        assertTrue(shown(R.id.login_view))
    }

    @Test
    fun memberJoinsReadsArchiveAndSendsTextAndStickersThatComeBackThroughTheSocket() {
        login("0912345678")
        connect()
        send("大家好")
        // The count rises from 3 to 4 only when the text comes back from the server, not when it
        // is sent.
        idle({ list.adapter!!.itemCount == 4 }, "own text back through the socket")
        assertEquals("大家好", lastItemText().toString())
        // The text sticker_clap is sent like any other text and comes back rendered as a sticker,
        // which the test detects as an ImageSpan on its first character.
        send("sticker_clap")
        idle({ list.adapter!!.itemCount == 5 }, "sticker back through the socket")
        idle({ (lastItemText() as? Spanned)?.getSpans(0, 1, ImageSpan::class.java)?.isNotEmpty() == true }, "sticker span")
        // 301 characters; the task must complete without success, and the server's list below
        // shows the text was never stored.
        val tooLong = output.chatroomManager!!.sendText("長".repeat(301))
        idle({ tooLong.isComplete }, "long text refused")
        assertTrue(!tooLong.isSuccessful)
        // Server-side order: the three archived entries first, then the two sends; the over-long
        // text is absent.
        assertEquals(listOf("歡迎來到直播聊天室！", "請遵守聊天室規範，文明發言。", "sticker_wave", "大家好", "sticker_clap"),
                stubserver.ChatHandlers.texts(server, "live-1"))
    }

    @Test
    fun moderatorPinsAndDeletesMessages() {
        login("0912345678") // the first member: a moderator of the stub chat
        connect()
        send("置頂這則")
        idle({ list.adapter!!.itemCount == 4 }, "message")
        val client = output.chatroomManager!!
        // A default PageConfig gets the newest page of history; the Message object to pin comes
        // from there rather than from the list adapter.
        val newest = client.getMessages(io.privobex.android.sdk.messaging.query.PageConfig.Builder().build())
        idle({ newest.isComplete }, "history")
        val message = newest.result!!.first { it.text.toString() == "置頂這則" }
        // Neither pinMessage nor deleteMessage is awaited; the test waits on the views instead.
        client.pinMessage(message)
        idle({ chat.findViewById<View>(R.id.pinned_message_group)?.visibility == View.VISIBLE }, "pinned message shown")
        client.deleteMessage(message)
        // Deleting brings the list back to the 3 archived rows, and the server no longer holds the
        // text.
        idle({ list.adapter!!.itemCount == 3 }, "deleted message gone")
        assertTrue("置頂這則" !in stubserver.ChatHandlers.texts(server, "live-1"))
    }

    @Test
    fun aRestoredMessageCanBeLongPressedBeforeTheChatConnectsAgain() {
        login("0912345678")
        connect()
        val states = android.util.SparseArray<android.os.Parcelable>()
        // saveHierarchyState stores each view's state under its id, and restoreHierarchyState on a
        // view built from the same layout reads it back by those ids.
        chat.saveHierarchyState(states)
        // The page comes back (e.g. after a rotation): the messages are restored, no client is set yet.
        val again = ChatroomContainerView(activity)
        // The new view is never connected or attached, so the adapter's 3 rows can only come from
        // the restored state.
        again.restoreHierarchyState(states)
        val list = again.findViewById<RecyclerView>(android.R.id.list)
        val adapter = list.adapter!!
        assertEquals(3, adapter.itemCount)
        // Rows are created and bound by hand because this list is never laid out; performLongClick
        // returns true only if a long-click listener handled the press.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(row, 0)
        assertTrue(row.itemView.performLongClick())
    }

    @Test
    fun aLostConnectionShowsTheReloadViewAndReloadReconnects() {
        login("0912345678")
        connect()
        // With the stub chat down, the reload view can take longer than the default 15 s to
        // appear, hence the 60-second limit.
        stubserver.ChatHandlers.setDown(server, true)
        idle({ shown(R.id.reload_view) }, "reload view", 60)
        stubserver.ChatHandlers.setDown(server, false)
        // The server is back up before the click, so the reconnect attempt can reach it.
        chat.findViewById<View>(R.id.reload_btn).performClick()
        // Both must hold at once: the manager CONNECTED and chatroom_view visible again.
        idle({ output.chatroomManager?.state == io.privobex.android.sdk.messaging.ChatroomState.CONNECTED && shown(R.id.chatroom_view) }, "reconnected")
    }

    @Test
    fun aMessageMenuOpenWhenThePageIsRecreatedClosesInsteadOfCrashing() {
        login("0912345678") // the first member: a moderator, whose long press opens the message menu
        // The activity controller is kept so the page can be recreated later; the view from setUp,
        // on the other activity, takes no part.
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val room = ChatroomContainerView(page.get())
        page.get().setContentView(room, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        room.setRoomId("live-1")
        room.connect()
        try {
            val roomList = room.findViewById<RecyclerView>(android.R.id.list)
            // Waits until the user's role is known as well as the 3 rows, since the long press is
            // expected to open the menu for a moderator only.
            idle({ room.findViewById<ChatroomOutputView>(R.id.chatroom_output_view).chatroomManager?.user?.role != null && roomList.adapter!!.itemCount == 3 }, "moderator connected")
            val row = roomList.adapter!!.createViewHolder(roomList, roomList.adapter!!.getItemViewType(0))
            roomList.adapter!!.bindViewHolder(row, 0)
            row.itemView.performLongClick()
            // Running the looper lets the posted fragment transaction finish, so the dialog is in
            // the fragment manager before it is looked for.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(page.get().supportFragmentManager.fragments.any { it is MessageOperationDialog })
            // The system rebuilds the page (e.g. after a rotation) and the menu with it, without its message and listener.
            page.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(page.get().supportFragmentManager.fragments.none { it is MessageOperationDialog })
        } finally {
            room.disconnect()
        }
    }
}
