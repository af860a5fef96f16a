/*
 * Checks the two sign-in wrappers under Robolectric by reading what reaches each wrapper's
 * callback or static getters. The Facebook tests set up the SDK the same way each time, with an
 * executor that drops background work. One then starts a login and feeds the result back as a
 * cancel. The other installs a current access token and reads it back through the wrapper. The
 * Weibo test calls authorize and expects its callback to run with null and no access token to be
 * kept.
 */
package net.lantetix.phone.member

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import net.lantetix.phone.modules.FBLoginWrapper
import net.lantetix.phone.modules.WeiboLoginWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-in wrappers run up to their services: Facebook's SDK (served), Weibo's stand-in (stubs/). */
@RunWith(RobolectricTestRunner::class)
class SocialLoginWrappersTest {
    @Test
    fun facebookLoginOpensFacebooksScreenAndACancelGivesTheCallerNoToken() {
        // what the SDK's init provider does from the merged manifest; its background calls are not run
        FacebookSdk.setExecutor { }
        // The SDK needs an application id before sdkInitialize, so it is set first; the second
        // test repeats the same three steps because each test starts on a fresh SDK state.
        FacebookSdk.setApplicationId("100000000000001")
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val wrapper = FBLoginWrapper()
        // Starts as a non-null value so that the assertNull below proves the callback ran and
        // passed null, rather than never running.
        var token: String? = "none"
        wrapper.setTokenCallback { token = it }

        // With no current access token, the wrapper starts the SDK's login screen for a result on
        // this activity.
        wrapper.loginIfNoAccessToken(activity)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        // The request code is taken from the started intent so the wrapper recognises the result
        // as its own; true means it consumed the result.
        assertTrue(wrapper.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null))
        assertNull(token)
    }

    @Test
    fun aFacebookTokenGivesItsUserIdAndItsTokenString() {
        FacebookSdk.setExecutor { }
        FacebookSdk.setApplicationId("100000000000001")
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        // The arguments are token string, application id and user id, followed by the optional
        // fields, all null, which the getters below do not read.
        AccessToken.setCurrentAccessToken(AccessToken("token-1", "100000000000001", "user-1", null, null, null, null, null, null))
        try {
            assertEquals("user-1", FBLoginWrapper.getUserId())
            assertEquals("token-1", FBLoginWrapper.getAccessTokenString())
        } finally {
            // The current token is static SDK state, so it is cleared in finally to keep it out of
            // later tests even when an assertion fails.
            AccessToken.setCurrentAccessToken(null)
        }
    }

    @Test
    fun weiboSignInFailureReachesTheCallerAsNoUser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wrapper = WeiboLoginWrapper(activity)
        var answered = false
        // Starts non-null so the null afterwards shows the callback actually delivered null.
        var info: WeiboLoginWrapper.UserInfoMedia? = WeiboLoginWrapper.UserInfoMedia()
        wrapper.setUserInfoCallback { answered = true; info = it }

        // No waiting follows, so the callback must have run before authorize returns.
        wrapper.authorize()

        assertTrue(answered)
        assertNull(info)
        assertNull(WeiboLoginWrapper.getAccessToken())
    }
}
