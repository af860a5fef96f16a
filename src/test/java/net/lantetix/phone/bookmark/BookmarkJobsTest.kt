/*
 * Tests bookmark sync between the local Room table and the stub server through BookmarkPresenter
 * and BookmarkViewModel. Each test starts and ends with the database dropped and its file deleted,
 * and loads the API list from a new server; login goes through AppDriver. Rows saved before login
 * carry favoriteId 0 and, once synced, carry a nonzero favoriteId that matches the presenter's
 * list. The tests check both the list the presenter or view model returns and the rows left in the
 * table.
 */
package net.lantetix.phone.bookmark

import android.arch.lifecycle.Observer
import net.lantetix.phone.database.EtDataBase
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.mvp.provider.DatabaseProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.viewmodel.impl.BookmarkViewModel
import net.lantetix.phone.settings.AppDriver
import net.lantetix.phone.util.EtAppController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** The bookmark list (BookmarkViewModel → BookmarkPresenter → MemberBookmarkApi + Room) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class BookmarkJobsTest {
    private lateinit var server: StubServer
    /**
     * Looked up on each access, so after resetDatabase it uses the newly opened database.
     */
    private val dao get() = ProviderRegistry.dataBase.newsBookmarkDao()

    /**
     * favoriteId defaults to 0, which queryAllUnfavorited picks up in these tests; both timestamps
     * are offset by id so every row differs.
     */
    private fun news(id: Long, favoriteId: Long = 0L) =
        NewsBookmarkEntity(1, id, "新聞$id", "http://img/$id.jpg", false, false, 1_600_000_000_000L + id, 1_700_000_000_000L + id, favoriteId)

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("apilist.url", server.apiListUrl())
        resetDatabase()
        AppDriver.loadApiList(server)
    }

    @After
    fun tearDown() {
        resetDatabase()
        server.stop()
    }

    /**
     * Besides dropping the cached instance this deletes the file, so the next access starts from
     * an empty database.
     */
    private fun resetDatabase() {
        val field = DatabaseProvider::class.java.getDeclaredField("database").apply { isAccessible = true }
        (field.get(null) as EtDataBase?)?.close()
        field.set(null, null)
        RuntimeEnvironment.getApplication().deleteDatabase("LanteTix_phone.db")
    }

    @Test
    fun bookmarksSavedBeforeLoginAreUploadedAndComeBackWithTheServersIds() {
        AppDriver.await(dao.insert(news(42)))
        AppDriver.login(server)

        // Loading after login uploads the local row; afterwards no row with favoriteId 0 is left.
        val list = AppDriver.await(BookmarkPresenter("test").loadNewsBookmarks(true))

        assertEquals(listOf(42L), list.map { it.mainId })
        assertTrue(AppDriver.await(dao.queryAllUnfavorited()).isEmpty())
        val synced = AppDriver.await(dao.queryAllFavorited()).single()
        assertNotEquals(0L, synced.favoriteId)
        assertEquals(list[0].favoriteId, synced.favoriteId)
        // another device of the same member gets it from the server
        resetDatabase()
        // With the file deleted, only the server can supply the bookmark.
        assertEquals(listOf(42L), AppDriver.await(BookmarkPresenter("test").refreshNewsBookmarks(true)).map { it.mainId })
    }

    @Test
    fun selectedBookmarksAreDeletedOnTheServerAndInTheList() {
        AppDriver.await(dao.insertAll(listOf(news(1), news(2))))
        AppDriver.login(server)
        val vm = BookmarkViewModel(RuntimeEnvironment.getApplication(), 1)
        vm.refresh()
        // refresh works asynchronously; pump waits until both rows are in the view model.
        AppDriver.pump { vm.bookmarks.value?.size == 2 }
        val gone = vm.bookmarks.value!!.first { it.mainId == 1L }

        // Deletion is by favoriteId, the id the server gave the row.
        vm.deleteBookmarks(EtAppController.bookmarkNewsCampaign, listOf(gone.favoriteId))

        AppDriver.pump { vm.bookmarks.value?.size == 1 && vm.count.value == 2 }
        assertEquals(listOf(2L), vm.bookmarks.value!!.map { it.mainId })
        assertEquals(listOf(2L), AppDriver.await(dao.queryAllFavorited()).map { it.id })
        // A fresh refresh from the server returns only id 2 as well.
        assertEquals(listOf(2L), AppDriver.await(BookmarkPresenter("test").refreshNewsBookmarks(true)).map { it.mainId })
    }

    @Test
    fun withoutLoginTheListFailsAndAnErrorEventIsRaised() {
        val vm = BookmarkViewModel(RuntimeEnvironment.getApplication(), 2)
        var events = 0
        vm.navigateEvent.observeForever(Observer { events++ })
        vm.loginEvent.observeForever(Observer { events++ })
        // The list is seeded with an empty value so the check below shows that refresh replaced it
        // with null.
        vm.bookmarks.value = emptyList()

        vm.refresh()

        AppDriver.pump { vm.count.value == 2 }
        assertNull(vm.bookmarks.value)
        // Exactly one of the two events must fire; which one is not checked.
        assertEquals(1, events)
    }
}
