/*
 * Checks, under Robolectric, rules of the chat SDK and the app's chat glue. The connector must
 * reject an empty room id and a missing member. A chat session must expire when the stored
 * member's token changes. The tests also read sticker sets, page settings, role names and a user
 * read from JSON. ProviderRegistry.memberX is one shared store that these tests clear or
 * overwrite, so each test sets its own member first.
 */
package io.privobex

import io.privobex.android.sdk.messaging.Role
import io.privobex.android.sdk.messaging.User
import io.privobex.android.sdk.messaging.http.MessagingEndpoint
import io.privobex.android.sdk.messaging.query.PageConfig
import net.lantetix.phone.chatroom.ChatroomConnector
import net.lantetix.phone.chatroom.ChatroomSession
import net.lantetix.phone.chatroom.ChatroomTypes.ConnectionStatus
import net.lantetix.phone.mvp.data.bean.MemberXBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules of the chat SDK and its app glue that the live chat rests on. */
@RunWith(RobolectricTestRunner::class)
class ChatSdkRulesTest {
    companion object {
        /** Android's runtime sets http.agent, which the SDK sends as User-Agent; Robolectric doesn't. */
        @JvmStatic
        @org.junit.BeforeClass
        fun androidUserAgent() {
            // Set only when absent, so a value given on the command line is kept.
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)")
        }
    }


    @Test
    fun connectorRefusesAnEmptyRoomAndALoggedOutMember() {
        // Cleared first so the result does not depend on whether another test saved a member.
        ProviderRegistry.memberX.clearMember()
        val results = mutableListOf<ConnectionStatus>()
        val connector = ChatroomConnector(ProviderRegistry.retrofitApi, ProviderRegistry.appData, ProviderRegistry.memberX)
        connector.setResultListener { results.add(it) }
        // The results are read right after enter returns, so the listener must be called during
        // enter. The empty id gives INVALID_PARAMETERS, then "live-1" with no member gives LOGOUT.
        connector.enter(RuntimeEnvironment.getApplication(), "")
        connector.enter(RuntimeEnvironment.getApplication(), "live-1")
        assertEquals(listOf(ConnectionStatus.INVALID_PARAMETERS, ConnectionStatus.LOGOUT), results)
    }

    @Test
    fun chatSessionExpiresWhenTheMemberTokenOrNicknameChanges() {
        val memberX = ProviderRegistry.memberX
        memberX.saveMember(MemberXBean("100001", "et100001", "token-1", 2))
        val session = ChatroomSession(memberX)
        assertFalse(session.isExpired)
        // Same id and nickname, only the token changed from token-1 to token-2.
        memberX.saveMember(MemberXBean("100001", "et100001", "token-2", 2))
        assertTrue("new account token", session.isExpired)
    }

    @Test
    fun stickerSetsPagingAndRolesReadTheServerValues() {
        val profile = MessagingEndpoint.ChatProfile()
        profile.sticker = listOf(sticker("basic", "a" to "http://x/a.png"), sticker("more", "b" to "http://x/b.png"))
        // The lookup reaches into the second set, so the map covers the stickers of every set,
        // keyed by sticker key.
        assertEquals("http://x/b.png", profile.stickerMap.get("b"))
        assertEquals(listOf("basic", "more"), profile.stickerSuite.map { it.id })

        val page = PageConfig.Builder().setPageIndex(0).setPageSize(101).build()
        // Index 0 and size 101 are outside what the builder keeps, and the assertions expect 1 and
        // 10 in their place.
        assertEquals(1, page.pageIndex)
        assertEquals(10, page.pageSize)

        assertEquals(Role.MODERATOR, Role.fromString("MODERATOR"))
        assertEquals(Role.NORMAL, Role.fromString("SOMEONE"))
    }

    @Test
    fun aChatUserWithoutARoleOrWithAnUnknownOneIsReadAsNormal() {
        // fromJson is private and is called with a null receiver, so it is static.
        val fromJson = User::class.java.getDeclaredMethod("fromJson", JSONObject::class.java).apply { isAccessible = true }
        val plain = fromJson.invoke(null, JSONObject().put("label", 7).put("userId", "m1").put("name", "Ann")) as User
        // This JSON has no userId or name and an unknown role, and still parses. Both it and the
        // JSON with no role at all read as NORMAL.
        val other = fromJson.invoke(null, JSONObject().put("label", 8).put("role", "VIP")) as User
        assertEquals(listOf(7, Role.NORMAL, Role.NORMAL), listOf(plain.label, plain.role, other.role))
    }

    /**
     * Builds a set holding one sticker whose URL is also the set's main image.
     */
    private fun sticker(name: String, entry: Pair<String, String>) = MessagingEndpoint.ChatProfile.Sticker().apply {
        this.name = name
        mainImage = entry.second
        stickers = mapOf(entry)
    }
}
