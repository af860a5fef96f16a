/*
 * Tests the app's Room database as ProviderRegistry.dataBase hands it out, clearing the provider's
 * cached instance by reflection before and after each test. Rows are written through the DAOs and
 * awaited with AppDriver, then the instance is dropped so the next access opens the file anew. One
 * test writes a version-1 file with raw SQLite before the first access, so opening it has to run
 * the migrations.
 */
package net.lantetix.phone.bookmark

import android.database.sqlite.SQLiteDatabase
import net.lantetix.phone.database.EtDataBase
import net.lantetix.phone.database.bookmark.HaveReadEntity
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.mvp.data.bean.HaveReadBean
import net.lantetix.phone.mvp.model.MediaModelHub
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.provider.DatabaseProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.HaveReadRepository
import net.lantetix.phone.settings.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's Room database (file LanteTix_phone.db) as DatabaseProvider opens it: fresh, after a restart, from version 1. */
@RunWith(RobolectricTestRunner::class)
class BookmarkDatabaseTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Closes the database and forgets it, as a new process would (DatabaseProvider keeps one per process). */
    private fun restart() {
        // Reads the private static field database; setting it to null makes the next access open
        // the database again, while the file stays on disk with its rows.
        val field = DatabaseProvider::class.java.getDeclaredField("database").apply { isAccessible = true }
        (field.get(null) as EtDataBase?)?.close()
        field.set(null, null)
    }

    @Before
    fun setUp() = restart()

    @After
    fun tearDown() = restart()

    @Test
    fun readMarksSurviveARestartAndMarkTheListItems() {
        val read = HaveReadBean(1, 4711L, 1)
        // The row is built from the bean's fields and stamped with the current time, so it is not
        // old enough to be cleared.
        AppDriver.await(ProviderRegistry.dataBase.haveReadDao().insert(HaveReadEntity(read.newsId, read.cid.toInt(), read.newsType.toInt(), System.currentTimeMillis())))
        restart()

        // The repository starts on a new hub after the restart, so any mark the hub finds has to
        // come from the file.
        val hub = MediaModelHub()
        HaveReadRepository("test", hub).onStart()
        val item = object : ReadStatusTracker.ReadableItem {
            override val haveReadBean = read
            override val id = 4711L
            override var isHaveRead = false
        }
        val other = object : ReadStatusTracker.ReadableItem {
            override val haveReadBean = HaveReadBean(1, 4712L, 1)
            override val id = 4712L
            override var isHaveRead = false
        }
        // pump retries until markRead has set isHaveRead; item 4712 was never stored and stays
        // unread.
        AppDriver.pump { hub.markRead(item); item.isHaveRead }
        hub.markRead(other)
        assertFalse(other.isHaveRead)
    }

    @Test
    fun readMarksOlderThan30DaysAreClearedAndNewerOnesKept() {
        val dao = ProviderRegistry.dataBase.haveReadDao()
        val now = System.currentTimeMillis()
        // 31 days back, 31 × 86,400,000 = 2,678,400,000 ms, one day past the 30-day limit; the
        // second row is stamped now.
        AppDriver.await(dao.insert(HaveReadEntity(1L, 1, 1, now - 31L * 24 * 3600 * 1000)))
        AppDriver.await(dao.insert(HaveReadEntity(2L, 1, 1, now)))
        // clear() is a Completable; toSingleDefault(0) turns it into a Single that AppDriver.await
        // can wait on.
        AppDriver.await(dao.clear().toSingleDefault(0))
        assertEquals(listOf(2L), AppDriver.await(dao.queryByCidAndType(1, 1)).map { it.id })
    }

    @Test
    fun aVersion1FileIsMigratedThroughAllStepsKeepingItsBookmarks() {
        val file = context.getDatabasePath("LanteTix_phone.db")
        file.parentFile!!.mkdirs()
        // The file gets the old news_bookmark schema, one row and version 1 before the provider
        // opens it, so Room finds an old database and must migrate it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE news_bookmark (_ID INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, id LONG, title TEXT, img TEXT, adult INTEGER, video INTEGER, date TEXT)")
            db.execSQL("INSERT INTO news_bookmark (type, id, title, img, adult, video, date) VALUES (1, 42, '颱風動態', 'http://img/42.jpg', 0, 1, '2020-01-02 03:04')")
            db.version = 1
        }

        // This first access through a DAO opens the file and runs the migrations.
        val legacy = AppDriver.await(ProviderRegistry.dataBase.newsBookmarkDao().queryAllUnfavorited())

        assertEquals(1, legacy.size)
        val b: NewsBookmarkEntity = legacy[0]
        // The old 0/1 integer columns read back as booleans, and the migrated row has favoriteId
        // 0, which is why queryAllUnfavorited returns it.
        assertEquals(listOf(1, 42L, "颱風動態", "http://img/42.jpg", false, true, 0L), listOf(b.type, b.id, b.title, b.img, b.isAdult, b.hasVideo, b.favoriteId))
        // 2020-01-02 03:04 in Taiwan time, in milliseconds
        assertEquals(1577905440000L, b.publishTime)
        // The file holds no video bookmarks, so none may appear after the migration.
        assertTrue(AppDriver.await(ProviderRegistry.dataBase.videoBookmarkDao().queryAllUnfavorited()).isEmpty())
    }
}
