/*
 * Tests MemberActivity opened on page 2, the legacy e-mail login, against a new stub server for
 * each test. It checks an e-mail registration that logs in and shows the member home, a malformed
 * or mismatched e-mail refused on the device, and the server's answers for a taken e-mail and a
 * wrong password. setUp loads the API list into ProviderRegistry before building the activity. It
 * also clears any member left logged in and resets Robolectric's dialog record, so the checks for
 * "no dialog" start from nothing.
 */
package net.lantetix.phone.member

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.launch.Rig
import net.lantetix.phone.mainpages.member.MemberActivity
import net.lantetix.phone.mainpages.member.MemberHomeFragment
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.LauncherRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The legacy e-mail login page and register form of MemberActivity (page 2) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LegacyMemberTest {
    private lateinit var server: stubserver.StubServer
    private lateinit var controller: ActivityController<MemberActivity>

    @Before
    fun setUp() {
        server = stubserver.StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        // Loaded synchronously with blockingGet before the activity exists, so its calls find the
        // list already in ProviderRegistry.appData.
        ProviderRegistry.appData.setApiList(LauncherRepository("test").loadApiList().blockingGet())
        ProviderRegistry.memberX.clearMember()
        // Without the reset, getLatestDialog could return a dialog from an earlier test; the
        // bad-e-mail test expects null.
        ShadowDialog.reset()
        controller = Robolectric.buildActivity(MemberActivity::class.java,
                Intent().putExtra("net.lantetix.ETStarCN.MemberPage", 2)).setup()
    }

    @After
    fun tearDown() {
        // The activity is taken through its whole end of life before the server it called is
        // stopped.
        controller.pause().stop().destroy()
        server.stop()
    }

    private val activity get() = controller.get()

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message of the dialog shown last, once one other than the call's progress dialog shows. */
    private fun dialogMessage(): String? {
        // Skips the progress dialog shown during a call and waits for the result dialog. A timeout
        // fails the assertion instead of returning a stale message.
        assertTrue(Rig.waitFor { ShadowDialog.getLatestDialog().let { it?.isShowing == true && it !is android.app.ProgressDialog } })
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    private fun fillRegister(email: String, again: String = email) {
        // Opens the register form from the login page; click idles the looper so the form is shown
        // before typing.
        click(R.id.legacy_login_register)
        type(R.id.register_nickname, "小明")
        type(R.id.register_email, email)
        type(R.id.register_email_again, again)
        type(R.id.register_pwd, "abc12345")
        click(R.id.register_button)
    }

    @Test
    fun registerByEmailLogsTheNewMemberIn() {
        fillRegister("ming@example.com")
        assertEquals(activity.getString(R.string.member_dialog_register_success_message), dialogMessage())
        assertTrue(ProviderRegistry.memberX.isLoggedIn)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        assertTrue(Rig.waitFor { activity.supportFragmentManager.findFragmentById(R.id.member_page) is MemberHomeFragment })
        assertEquals(activity.getString(R.string.legacy_member_home, ProviderRegistry.memberX.fixedBean.userId),
                activity.findViewById<TextView>(R.id.legacy_member_home).text.toString())
    }

    @Test
    fun badOrMismatchedEmailIsRefusedBeforeAnyCall() {
        // The first value is refused as an e-mail. The second attempt fixes the first field but
        // leaves the repeat field different, so the mismatch error shows there.
        fillRegister("ming@example", "ming@example")
        assertNotNull(activity.findViewById<EditText>(R.id.register_email).error)
        type(R.id.register_email, "ming@example.com")
        click(R.id.register_button)
        assertNotNull(activity.findViewById<EditText>(R.id.register_email_again).error)
        // Neither refusal reaches a dialog or logs anybody in.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertFalse(ProviderRegistry.memberX.isLoggedIn)
    }

    @Test
    fun takenEmailGetsItsOwnDialogAndWrongPasswordTheServersMessage() {
        fillRegister("old@example.com")
        // The stub data already holds this address, so registering it gets the specific "already
        // exists" message.
        assertEquals(activity.getString(R.string.member_register_fail_already_exists), dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()
        // Back returns from the register form to the login page.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        type(R.id.legacy_login_email, "old@example.com")
        type(R.id.legacy_login_pwd, "wrongpw1")
        click(R.id.legacy_login_button)
        // On a wrong password the page shows the server's own message text as it came.
        assertEquals("帳號或密碼錯誤", dialogMessage())
        assertFalse(ProviderRegistry.memberX.isLoggedIn)
    }
}
