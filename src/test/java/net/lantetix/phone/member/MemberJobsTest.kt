/*
 * Runs the member flows through MemberLoginActivity's fragment pages, the member repository and
 * the member API classes, against a new stub server for each test. The flows are phone login,
 * failed login, region codes, OTP registration, the region picker, a wrong OTP, password reset by
 * phone and by e-mail, phone binding for an old account, profile edits and logout. Setup that is
 * not under test goes straight to the server as JSON posts through OkHttp. Results are often
 * confirmed the same way, by logging in with the new credentials. Waiting uses idle, which
 * alternates main-looper time with real sleep so both main-thread and I/O work progress, and fails
 * after 30 seconds.
 */
package net.lantetix.phone.member

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.member.MemberLoginActivity
import net.lantetix.phone.mainpages.member.ProfileActivity
import net.lantetix.phone.mvp.data.bean.toMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.LauncherRepository
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.repository.RegionCodeRepository
import net.lantetix.phone.widget.DoubleNumberPickerDialog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The member's login, registration, password reset, phone verification, profile and logout run through MemberLoginActivity's fragments and the member repository against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MemberJobsTest {
    private lateinit var server: stubserver.StubServer
    /**
     * Nullable because some tests never open the activity; tearDown then only stops the server.
     */
    private var controller: ActivityController<MemberLoginActivity>? = null

    @Before
    fun setUp() {
        server = stubserver.StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        ProviderRegistry.appData.setApiList(LauncherRepository("test").loadApiList().blockingGet())
    }

    @After
    fun tearDown() {
        // The safe calls skip the activity's end of life when no activity was opened.
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    private fun <T : Any> io.reactivex.Single<T>.await(): T {
        var value: T? = null
        var error: Throwable? = null
        // Subscribes without blocking, so idle can keep running the main looper while the call
        // completes.
        subscribe({ value = it }, { error = it })
        idle({ value != null || error != null }, "reply")
        error?.let { throw it }
        return value!!
    }

    private fun idle(cond: () -> Boolean, what: String) {
        val end = System.currentTimeMillis() + 30000
        // The condition is checked first, so one already met returns at once. After 30 seconds the
        // test fails, naming the step it waited for.
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // Each round gives the looper 20 ms of its time and the I/O threads 20 ms of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun post(api: String, json: String): String {
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val request = Request.Builder().url(server.baseUrl() + "/api/" + api).post(body).build()
        // Runs synchronously on the test thread and returns the raw body text, which callers check
        // by substring.
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }

    /** A member registered on the server (setup, not the job under test). */
    private fun registerOnServer(phone: String, password: String) {
        // Asks the server for an OTP first, so lastOtp has a code for this phone when registering.
        post("api_otp", """{"method":"regist_post","phone":"$phone"}""")
        // trimMargin strips everything up to the bar, leaving a line break between fields, which
        // is valid whitespace in JSON.
        post("api_member", """{"method":"regist","phone":"$phone","region_num":"886","region_code":"TW",
            |"code":"${server.lastOtp(phone)}","pwd":"$password","pwd_chk":"$password"}""".trimMargin())
    }

    private fun open(): MemberLoginActivity {
        controller = Robolectric.buildActivity(MemberLoginActivity::class.java).setup()
        // Waits until the login page's fragment has added the login button.
        idle({ controller!!.get().findViewById<View>(R.id.login_btn) != null }, "login page")
        return controller!!.get()
    }

    private fun MemberLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun MemberLoginActivity.click(id: Int) {
        // Fails with the button's resource name when it is disabled, so a blocked step is reported
        // by name.
        assertTrue("button ${resources.getResourceEntryName(id)} enabled", findViewById<View>(id).isEnabled)
        findViewById<View>(id).performClick()
    }
    /**
     * isShown requires the view and all its ancestors to be visible; the resource name labels a
     * timeout.
     */
    private fun MemberLoginActivity.waitView(id: Int) = idle({ findViewById<View>(id)?.isShown == true }, resources.getResourceEntryName(id))

    private fun latestDialogText(): String {
        // Returns an empty string when there is no dialog or no message view, so callers can test
        // isNotEmpty.
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return ""
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
    }

    @Test
    fun logsInWithPhoneAndPassword() {
        registerOnServer("0912345678", "secret1")
        val activity = open()
        activity.type(R.id.account_edit_text, "0912345678")
        activity.type(R.id.password_edit_text, "secret1")
        activity.click(R.id.login_btn)
        idle({ ProviderRegistry.memberX.isLoggedIn }, "login")
        // The stored account is the server's id for the member, not the phone number that was
        // typed.
        assertEquals("et100001", ProviderRegistry.memberX.fixedBean.account)
    }

    @Test
    fun wrongPasswordAndEmptyFieldsLogNobodyIn() {
        registerOnServer("0912345678", "secret1")
        val activity = open()
        activity.type(R.id.account_edit_text, "0912345678")
        // With only the account filled in, the login button stays disabled.
        assertFalse("login needs a password", activity.findViewById<View>(R.id.login_btn).isEnabled)
        activity.type(R.id.password_edit_text, "wrong-one")
        activity.click(R.id.login_btn)
        // The error can come as a dialog or a toast, so the wait takes either, and the assertion
        // compares whichever appeared.
        idle({ latestDialogText().isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }, "login error")
        assertEquals("帳號或密碼錯誤", latestDialogText().ifEmpty { ShadowToast.getTextOfLatestToast() })
        assertFalse(ProviderRegistry.memberX.isLoggedIn)
    }

    @Test
    fun countryCodesComeFromTheRegionCall() {
        val repository = RegionCodeRepository("test")
        val selected = repository.loadRegionCode().await()
        assertEquals("TW", selected.countryCode)
        // The region codes keep the order in which the server sent them.
        assertEquals(listOf("TW", "HK", "MO", "CN", "US", "JP"), repository.getRegionCodes()!!.map { it.countryCode })
    }

    @Test
    fun registersWithPhoneOtpAndIsLoggedIn() {
        val activity = open()
        // The same verify button advances each page in turn: the number, then the code, then the
        // passwords.
        activity.click(R.id.register_now)
        activity.waitView(R.id.number_edit_text)
        activity.type(R.id.number_edit_text, "0987654321")
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.code_verification_view)
        activity.type(R.id.code_verification_view, server.lastOtp("0987654321"))
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.password_confirmation_edit_text)
        activity.type(R.id.password_edit_text, "secret1")
        activity.type(R.id.password_confirmation_edit_text, "secret1")
        activity.click(R.id.verify_btn)
        idle({ ProviderRegistry.memberX.isLoggedIn }, "registered member logged in")
        // A login answer with error 0 proves the server stored the new member's password.
        assertTrue(post("api_member", """{"method":"login","account_id":"0987654321","pwd":"secret1"}""").contains("\"error\":0"))
    }

    @Test
    fun theRegionTextOnThePhonePageOpensTheRegionPicker() {
        val activity = open()
        activity.click(R.id.register_now)
        activity.waitView(R.id.number_edit_text)
        // Waits for at least two region-list requests and for no progress dialog, so the picker's
        // dialog can be told apart from loading.
        idle({ server.count("/api/api_get_phone_regions") >= 2 && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }, "the page's region list")
        // Counted before the click, so only a dialog shown afterwards is taken as the picker.
        val shown = ShadowDialog.getShownDialogs().size
        activity.click(R.id.region_pick)
        idle({ ShadowDialog.getShownDialogs().size > shown && ShadowDialog.getLatestDialog() is DoubleNumberPickerDialog }, "region picker")
    }

    @Test
    fun wrongOtpKeepsTheUserOnTheCodePage() {
        val activity = open()
        activity.click(R.id.register_now)
        activity.waitView(R.id.number_edit_text)
        activity.type(R.id.number_edit_text, "0987654321")
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.code_verification_view)
        // Picks whichever code differs from the real one: if the real code is "000000", it types
        // "111111".
        val wrong = if (server.lastOtp("0987654321") == "000000") "111111" else "000000"
        activity.type(R.id.code_verification_view, wrong)
        activity.click(R.id.verify_btn)
        idle({ latestDialogText().isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }, "otp error")
        // After a refused code the code page is still shown.
        assertTrue(activity.findViewById<View>(R.id.code_verification_view).isShown)
        assertFalse(ProviderRegistry.memberX.isLoggedIn)
    }

    @Test
    fun resetsThePasswordByPhoneOtp() {
        registerOnServer("0912345678", "secret1")
        val activity = open()
        activity.click(R.id.forget_password)
        idle({ ShadowDialog.getLatestDialog()?.isShowing == true }, "find password dialog")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.waitView(R.id.number_edit_text)
        activity.type(R.id.number_edit_text, "0912345678")
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.code_verification_view)
        activity.type(R.id.code_verification_view, server.lastOtp("0912345678"))
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.password_confirmation_edit_text)
        activity.type(R.id.password_edit_text, "newpass1")
        activity.type(R.id.password_confirmation_edit_text, "newpass1")
        activity.click(R.id.verify_btn)
        // The activity finishing marks the reset as done; the login below then proves the new
        // password works.
        idle({ activity.isFinishing }, "reset done")
        assertTrue(post("api_member", """{"method":"login","account_id":"0912345678","pwd":"newpass1"}""").contains("\"error\":0"))
    }

    @Test
    fun asksForAResetMailByEmail() {
        registerOnServer("0912345678", "secret1")
        // the member's e-mail, set through the profile call of a logged-in member
        MemberRepository("test").login("886", "TW", "0912345678", "secret1").await()
        net.lantetix.phone.mvp.model.api.RemoteMemberXApi("test")
                .updateInfo("me@example.com", null, null, null, null, null, null, null, null, null).await()
        val activity = open()
        activity.click(R.id.forget_password)
        idle({ ShadowDialog.getLatestDialog()?.isShowing == true }, "find password dialog")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        activity.waitView(R.id.enter_btn)
        activity.type(R.id.account_edit_text, "me@example.com")
        activity.click(R.id.enter_btn)
        // mailResets lists the addresses the server received reset requests for; exactly one is
        // expected.
        idle({ stubserver.MemberHandlers.mailResets(server).isNotEmpty() }, "reset mail")
        assertEquals(listOf("me@example.com"), stubserver.MemberHandlers.mailResets(server))
    }

    @Test
    fun oldMemberVerifiesAPhoneAfterLoginAndLogsInWithIt() {
        val activity = open()
        // The stub data holds this e-mail account; logging in with it brings up a dialog asking to
        // verify before it can go on.
        activity.type(R.id.account_edit_text, "old@example.com")
        activity.type(R.id.password_edit_text, "oldpass1")
        activity.click(R.id.login_btn)
        idle({ latestDialogText().contains("尚未驗證") }, "verify dialog")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.waitView(R.id.number_edit_text)
        activity.type(R.id.number_edit_text, "0955111222")
        activity.click(R.id.verify_btn)
        activity.waitView(R.id.code_verification_view)
        activity.type(R.id.code_verification_view, server.lastOtp("0955111222"))
        activity.click(R.id.verify_btn)
        idle({ activity.isFinishing }, "phone verified")
        val answer = post("api_member", """{"method":"login","account_id":"0955111222","pwd":"oldpass1"}""")
        // After binding, the server no longer asks this account to bind on login.
        assertTrue(answer, answer.contains("\"login_bind_ask\":false"))
    }

    @Test
    fun profileEditSavesTheNicknameOnTheServer() {
        registerOnServer("0912345678", "secret1")
        val repository = MemberRepository("test")
        repository.login("886", "TW", "0912345678", "secret1").await()
        val viewModel = net.lantetix.phone.mvp.viewmodel.impl.ProfileViewModel(org.robolectric.RuntimeEnvironment.getApplication())
        val info = repository.memberInfo.await()
        info.nickname = "小明"
        viewModel.updateMemberInfo(false, info, null)
        // The test takes a count of 2 as the update having finished.
        idle({ viewModel.count.value == 2 }, "profile update")
        assertEquals("小明", repository.memberInfo.await().nickname)
        // the profile screen hosts its page, which reaches the screen's header, result handler and save button
        val screen = org.robolectric.Robolectric.buildActivity(net.lantetix.phone.mainpages.member.ProfileActivity::class.java).setup().get()
        assertTrue(screen.supportFragmentManager.findFragmentById(net.lantetix.ETStarCN.R.id.member_page) is net.lantetix.phone.mvp.view.fragment.ProfileInfoFragment)
    }

    /** The shown row of a profile card; a row's id is its field's string id. */
    private fun ProfileActivity.row(card: Int, field: Int): View? {
        val cardView = findViewById<ViewGroup>(card)
        // single() requires exactly one RecyclerView among the card's children.
        val list = (0 until cardView.childCount).map { cardView.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        // Rows use their field's string id as item id; the result is null while that row is not
        // bound.
        return list.findViewHolderForItemId(field.toLong())?.itemView
    }

    @Test
    fun savingTheProfileStoresAnEMailChangedInItsDialogAsTypedAndNoBirthdayNeverSet() {
        registerOnServer("0912345678", "secret1")
        val repository = MemberRepository("test")
        repository.login("886", "TW", "0912345678", "secret1").await()
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idle({ screen.row(R.id.card_account, R.string.member_profile_email) != null && screen.row(R.id.card_personal, R.string.member_birthday) != null }, "e-mail and birthday rows")
        screen.row(R.id.card_account, R.string.member_profile_email)!!.findViewById<View>(R.id.input).performClick()
        // Clicking the row's input opens an AlertDialog with its own input field.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.findViewById<EditText>(R.id.input).setText("changed@example.com")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle({ !dialog.isShowing }, "confirmed dialog")
        screen.findViewById<View>(R.id.bottom_button).performClick()
        // Each poll awaits a fresh memberInfo call, which runs its own idle loop.
        idle({ repository.memberInfo.await().email.isNotEmpty() }, "saved e-mail")
        val info = repository.memberInfo.await()
        assertEquals("changed@example.com", info.email)
        // Year, month and day joined give an empty string, so the birthday was never sent.
        assertEquals("", info.year + info.month + info.day)
    }

    @Test
    fun logoutClearsTheMemberAndEndsTheSession() {
        registerOnServer("0912345678", "secret1")
        val repository = MemberRepository("test")
        repository.login("886", "TW", "0912345678", "secret1").await()
        val api = net.lantetix.phone.mvp.model.api.RemoteMemberXApi("test")
        // Saved before logout, so the old session can be put back afterwards.
        val signedBefore = ProviderRegistry.memberX.fixedBean
        // Awaiting status logs the member out, as the next assertion checks.
        repository.status.await()
        assertFalse(ProviderRegistry.memberX.isLoggedIn)
        // the old session no longer works on the server
        ProviderRegistry.memberX.saveMember(signedBefore.toMemberX())
        assertTrue(runCatching { api.getMemberInfo().await() }.isFailure)
    }
}
