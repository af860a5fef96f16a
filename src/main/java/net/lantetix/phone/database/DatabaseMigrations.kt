/*
 * Defines the Room migrations that take the app database from schema version 1 to version 9, and
 * returns each one through a getter. Each step runs raw SQL on the database it is given. Early
 * steps create tables from maps of column names to SQL types. Step 2 to 3 rebuilds news_bookmark,
 * and step 6 to 7 adds columns and multiplies stored times by 1000. Step 7 to 8 copies each old
 * table, row by row, into a new table with a composite primary key, then drops the old table. Most
 * statements go through execLoggedSql, which logs a SQLException and swallows it, so the migration
 * keeps going after a failed statement.
 */
package net.lantetix.phone.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.text.ParseException
import java.text.SimpleDateFormat
import net.lantetix.phone.database.bookmark.EventEntity
import net.lantetix.phone.database.bookmark.HaveReadEntity
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.database.bookmark.toNewsItemBean
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.util.Logger

/**
 * Holds one Migration instance per version step. Room applies them in ascending order, so each
 * step expects the tables that the earlier steps left behind.
 */
object DatabaseMigrations {

    private val TAG = DatabaseMigrations::class.java.simpleName

    /**
     * Creates the HaveRead read-history table. Step 7 to 8 later copies it into HaveReadRecord and
     * drops it.
     */
    private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            createTable(database, "HaveRead", DbSchemas.readHistoryColumns)
        }
    }

    /**
     * Rebuilds news_bookmark in place, keeping its existing rows.
     */
    private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            upgradeBookmarkTable(database)
        }
    }

    private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The 8 is only the HashMap's initial capacity. The columns themselves come from the
            // init block of SubcategoryBookmarkColumns.
            createTable(database, "subcategory_bookmark", SubcategoryBookmarkColumns(8))
        }
    }

    private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            createTable(database, "live_reminder", DbSchemas.liveReminderColumns)
        }
    }

    private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // createTable takes a HashMap, so the column map is cast here. A map of any other
            // class would throw ClassCastException during the migration.
            createTable(database, "video_bookmark", DbSchemas.historyColumns as HashMap<String, String>)
        }
    }

    private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Must run before the time-unit update, because that update scales
            // bookmark_update_time, which this call adds. In the other order the third UPDATE
            // would fail.
            addUpdateTimeColumnToSubcategoryTable(database)
            updateBookmarkTableTimeUnit(database)
        }
    }

    private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Each call creates its new table, copies the old rows into it and drops the old
            // table. The five calls touch separate tables and do not depend on each other.
            migrateHaveReadTable(database)
            migrateLiveReminderTable(database)
            migrateNewsBookmarkTable(database)
            migrateSubcategoryBookmarkTable(database)
            migrateVideoBookmarkTable(database)
        }
    }

    private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds favorite_id to NewsBookmark, VideoBookmark and SubcategoryBookmark, so those
            // tables from step 7 to 8 must already exist.
            addBookmarkFavoriteIdColumn(database)
        }
    }

    /**
     * Formatter cached by parseDate. It is null until the first parse and is rebuilt only when a
     * caller asks for a different pattern.
     */
    private var dateFormat: SimpleDateFormat? = null

    /**
     * Each getter returns the same Migration instance on every call.
     */
    fun getMigration1To2(): Migration {
        return MIGRATION_1_2
    }

    fun getMigration2To3(): Migration {
        return MIGRATION_2_3
    }

    fun getMigration3To4(): Migration {
        return MIGRATION_3_4
    }

    fun getMigration4To5(): Migration {
        return MIGRATION_4_5
    }

    fun getMigration5To6(): Migration {
        return MIGRATION_5_6
    }

    fun getMigration6To7(): Migration {
        return MIGRATION_6_7
    }

    fun getMigration7To8(): Migration {
        return MIGRATION_7_8
    }

    fun getMigration8To9(): Migration {
        return MIGRATION_8_9
    }

    /**
     * Parse the date string into Long.
     *
     * @param value      a string represent date
     * @param dateFormat the format of [value]
     *
     * @return Long
     */
    private fun parseDate(value: String, dateFormat: String): Long {
        // On a ParseException the stack trace is printed and 0 is returned. Text that does not
        // match the pattern, such as "abc", is therefore stored as time 0.
        try {
            // Recreate the cached formatter when a different pattern is requested
            if (DatabaseMigrations.dateFormat == null || DatabaseMigrations.dateFormat?.toPattern() != dateFormat) {
                // Because upgradeBookmarkTable and migrateHaveReadTable use different patterns,
                // switching between them rebuilds the formatter. Setting timeZone replaces the
                // device's default zone for parsing.
                DatabaseMigrations.dateFormat =
                    SimpleDateFormat(dateFormat, DateTimeHelper.LOCALE_TAIWAN).apply {
                        timeZone = DateTimeHelper.TIMEZONE_GMT8
                    }
            }

            // Date.time is milliseconds since the epoch. upgradeBookmarkTable divides it by 1000
            // to store seconds.
            return DatabaseMigrations.dateFormat?.parse(value)!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Emits an autoincrement _ID key followed by one "name type" pair per map entry. HashMap
     * iteration order decides the column order. For example, {title=TEXT} on table t gives "CREATE
     * TABLE t (_ID INTEGER PRIMARY KEY AUTOINCREMENT , title TEXT);". Names are inserted unquoted,
     * so they must be plain SQL identifiers.
     */
    private fun createTable(database: SupportSQLiteDatabase, table: String, columns: HashMap<String, String>) {
        val sb = StringBuilder()

        sb.append("CREATE TABLE $table (_ID INTEGER PRIMARY KEY AUTOINCREMENT ")

        for ((key, value) in columns) {
            sb.append(", " + key + " " + value)
        }

        sb.append(");")

        execLoggedSql("createTable", database, sb.toString())
    }

    // create table with primary keys
    private fun createTableWithPrimaryKey(
      database: SupportSQLiteDatabase,
      table: String,
      columns: HashMap<String, String>,
      keyColumns: Array<String>
    ) {
        // Unlike createTable, adds no _ID column and marks every column NOT NULL. For example,
        // {id=INTEGER, type=INTEGER} with keys [id, type] on T gives "CREATE TABLE T (id INTEGER
        // NOT NULL ,type INTEGER NOT NULL , PRIMARY KEY ( id, type))", with the column order taken
        // from the map.
        val sb = StringBuilder()

        sb.append("CREATE TABLE $table (")

        var notFirst = false

        // The notFirst flag puts a comma before every column except the first. An empty map leaves
        // "CREATE TABLE T ()", which SQLite rejects; execLoggedSql then logs the error and moves
        // on.
        for ((key, value) in columns) {
            if (!notFirst) {
                notFirst = true
            } else {
                sb.append(",")
            }

            sb.append(key + " " + value + " NOT NULL ")
        }

        // With no key columns the PRIMARY KEY clause is left out completely.
        if (keyColumns.isNotEmpty()) {
            sb.append(", PRIMARY KEY (")

            notFirst = false
            for (keyColumn in keyColumns) {
                if (!notFirst) {
                    notFirst = true
                } else {
                    sb.append(",")
                }

                sb.append(" $keyColumn")
            }

            sb.append(")")
        }

        sb.append(")")

        execLoggedSql("createTable", database, sb.toString())
    }

    private fun dropTable(database: SupportSQLiteDatabase, table: String) {
        // There is no IF EXISTS, so dropping a missing table raises a SQLException, which
        // execLoggedSql logs and swallows.
        execLoggedSql("dropTable", database, "DROP TABLE $table")
    }

    // Migrate from a NoScheme table to NoScheme table
    private fun upgradeBookmarkTable(database: SupportSQLiteDatabase) {
        // Every row is read into memory first, because the table is dropped and recreated before
        // the rows are inserted again.
        Logger.logDebug(TAG, "upgradeBookmarkTable...")

        val newsBookmarks = ArrayList<NewsItemBean>()

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM news_bookmark")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val type = cursor.getShort(cursor.getColumnIndex("type"))
                        val id = cursor.getLong(cursor.getColumnIndex("id"))
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val imgUrl = cursor.getString(cursor.getColumnIndex("img"))
                        val adult = cursor.getInt(cursor.getColumnIndex("adult")) == 1
                        val video = cursor.getInt(cursor.getColumnIndex("video")) == 1
                        val dateString = cursor.getString(cursor.getColumnIndex("date"))
                        // parseDate returns milliseconds; dividing by 1000 stores seconds. Step 6
                        // to 7 later multiplies by 1000 to get back to milliseconds. A date that
                        // cannot be parsed becomes 0 either way.
                        val date = parseDate(dateString, "yyyy-MM-dd HH:mm") / 1000

                        // Store in memory, because we're going to recreate the database table
                        newsBookmarks.add(NewsBookmarkEntity(type.toInt(), id, title, imgUrl, adult, video, date, 0L, 0L).toNewsItemBean())
                    } catch (e: Exception) {
                        // Any exception on a single row is logged and that row is skipped. Since
                        // the table is dropped afterwards, the row is lost.
                        Logger.logError(TAG, e.message)
                        Logger.logException(e)
                    }

                }
            }
        } catch (ex: IllegalArgumentException) {
            // If reading stops here, the rows collected so far are still written back after the
            // table is recreated.
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        // The drop and recreate run whether or not the read succeeded.
        dropTable(database, "news_bookmark")
        createTable(database, "news_bookmark", DbSchemas.newsColumns)

        // The destructured names bind by position to NewsItemBean's component functions, not by
        // property name. They therefore follow the order of its constructor parameters.
        for ((type, id, title, imgUrl, video, adult, date) in newsBookmarks) {
            val values = ContentValues()

            values.put("type", type)
            values.put("id", id)
            values.put("title", title)
            values.put("img", imgUrl)
            values.put("video", video)
            values.put("adult", adult)
            values.put("date", date)

            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the stored
            // row instead of failing the insert.
            database.insert("news_bookmark", SQLiteDatabase.CONFLICT_REPLACE, values)
        }
    }

    private fun addUpdateTimeColumnToSubcategoryTable(database: SupportSQLiteDatabase) {
        // Existing rows read the default 0 for each new column. If a column already exists, the
        // SQLException is logged and the next statement still runs.
        execLoggedSql("addUpdateTimeColumnToSubcategoryTable", database, "ALTER TABLE subcategory_bookmark ADD COLUMN bookmark_update_time LONG DEFAULT 0")

        execLoggedSql("addUpdateTimeColumnToSubcategoryTable", database, "ALTER TABLE subcategory_bookmark ADD COLUMN bookmark_video_update_time LONG DEFAULT 0")
    }

    private fun updateBookmarkTableTimeUnit(database: SupportSQLiteDatabase) {
        // Converts stored seconds to milliseconds, for example 1500000000 to 1500000000000. Rows
        // holding 0 or NULL stay unchanged. All three statements share one try, so a failure in
        // one skips the statements after it.
        try {
            database.execSQL("UPDATE news_bookmark SET date = date * 1000")

            database.execSQL("UPDATE video_bookmark SET date = date * 1000")

            database.execSQL("UPDATE subcategory_bookmark SET bookmark_update_time = bookmark_update_time * 1000")
        } catch (e: SQLException) {
            Logger.logDebug(TAG, e, "[updateBookmarkTableTimeUnit] ")

            Logger.logException(e)
        }

    }

    /**
     * Logs the statement before running it. Because SQLException is caught here, callers cannot
     * tell whether the statement succeeded.
     */
    private fun execLoggedSql(action: String, database: SupportSQLiteDatabase, sql: String) {
        val msg = "[$action] sql: $sql"
        Logger.logDebug(TAG, msg)
        try {
            database.execSQL(sql)
        } catch (e: SQLException) {
            Logger.logDebug(TAG, e, msg)

            Logger.logException(e)
        }

    }

    /**
     * Creates HaveReadRecord before reading HaveRead, so the copy has a target. It renames news_id
     * and news_type to id and type, and turns read_date into create_time in milliseconds.
     */
    private fun migrateHaveReadTable(database: SupportSQLiteDatabase) {
        Logger.logDebug(TAG, "[migrateHaveReadTable]: Start")

        createTableWithPrimaryKey(
            database,
            "HaveReadRecord",
            HaveReadEntity.columnTypes,
            HaveReadEntity.columnNames
        )

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM HaveRead")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {

                        val categoryId = cursor.getShort(cursor.getColumnIndex("cid"))
                        val newsId = cursor.getLong(cursor.getColumnIndex("news_id"))
                        val newsType = cursor.getShort(cursor.getColumnIndex("news_type"))
                        val readDate = cursor.getString(cursor.getColumnIndex("read_date"))
                        // Read dates are parsed as a day only. A read_date that cannot be parsed
                        // gives a create_time of 0.
                        val createTime = parseDate(readDate, "yyyy-MM-dd")

                        val values = ContentValues().apply {
                            put("cid", categoryId.toInt())
                            put("id", newsId)
                            put("type", newsType.toInt())
                            put("create_time", createTime)
                        }

                        database.insert(
                            "HaveReadRecord",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            values
                        )
                    } catch (e: NumberFormatException) {
                        // Only NumberFormatException is handled per row. An
                        // IllegalArgumentException stops the copy through the outer catch, and any
                        // other exception leaves migrate.
                        Logger.logError(TAG, e.message)
                    }

                }
            }
        } catch (ex: IllegalArgumentException) {
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        // Runs even if the copy stopped early, so any rows not yet copied are dropped with the
        // table.
        dropTable(database, "HaveRead")
    }

    /**
     * Removes the live_reminder_ prefix from the copied column names. Every row gets the moment of
     * migration as its create_time.
     */
    private fun migrateLiveReminderTable(database: SupportSQLiteDatabase) {
        Logger.logDebug(TAG, "[migrateLiveReminderTable]: Start")

        createTableWithPrimaryKey(
            database,
            "LiveReminder",
            EventEntity.columnTypes,
            EventEntity.columnNames
        )

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM live_reminder")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val eventId = cursor.getLong(cursor.getColumnIndex("live_reminder_id"))
                        val startTime = cursor.getLong(cursor.getColumnIndex("live_reminder_start_time"))
                        val endTime = cursor.getLong(cursor.getColumnIndex("live_reminder_end_time"))
                        val title = cursor.getString(cursor.getColumnIndex("live_reminder_title"))

                        val values = ContentValues().apply {
                            put("id", eventId)
                            put("start_time", startTime)
                            put("end_time", endTime)
                            put("title", title)
                            put("create_time", DateTimeHelper.nowMillis())
                        }

                        database.insert(
                            "LiveReminder",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            values
                        )
                    } catch (e: NumberFormatException) {
                        Logger.logError(TAG, e.message)
                    }
                }
            }
        } catch (ex: IllegalArgumentException) {
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        dropTable(database, "live_reminder")
    }

    /**
     * Renames video and adult to has_video and is_adult as booleans, and date to publish_time.
     * After step 6 to 7, publish_time is already in milliseconds.
     */
    private fun migrateNewsBookmarkTable(database: SupportSQLiteDatabase) {
        Logger.logDebug(TAG, "[migrateNewsBookmarkTable]: Start")

        createTableWithPrimaryKey(
            database,
            "NewsBookmark",
            NewsBookmarkEntity.columnTypes,
            NewsBookmarkEntity.keyColumns
        )

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM news_bookmark")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val type = cursor.getShort(cursor.getColumnIndex("type"))
                        val id = cursor.getLong(cursor.getColumnIndex("id"))
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val imgUrl = cursor.getString(cursor.getColumnIndex("img"))
                        val hasVideo = cursor.getInt(cursor.getColumnIndex("video")) == 1
                        val isAdult = cursor.getInt(cursor.getColumnIndex("adult")) == 1
                        val publishTime = cursor.getLong(cursor.getColumnIndex("date"))

                        val values = ContentValues().apply {
                            put("type", type)
                            put("id", id)
                            put("title", title)
                            put("img", imgUrl)
                            // The old 0/1 integers are compared with 1, so any value other than 1
                            // becomes false.
                            put("has_video", hasVideo)
                            put("is_adult", isAdult)
                            put("publish_time", publishTime)
                            put("create_time", DateTimeHelper.nowMillis())
                        }

                        database.insert(
                            "NewsBookmark",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            values
                        )
                    } catch (e: NumberFormatException) {
                        Logger.logError(TAG, e.message)
                    }
                }
            }
        } catch (ex: IllegalArgumentException) {
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        dropTable(database, "news_bookmark")
    }

    /**
     * Removes the bookmark_ prefix, renames bookmark_desp to description, and keeps both update
     * times that step 6 to 7 added.
     */
    private fun migrateSubcategoryBookmarkTable(database: SupportSQLiteDatabase) {
        Logger.logDebug(TAG, "[migrateSubcategoryBookmarkTable]: Start")

        createTableWithPrimaryKey(
            database,
            "SubcategoryBookmark",
            SubcategoryBookmarkEntity.columnTypes,
            SubcategoryBookmarkEntity.keyColumns
        )

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM subcategory_bookmark")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val id = cursor.getLong(cursor.getColumnIndex("bookmark_id"))
                        val title = cursor.getString(cursor.getColumnIndex("bookmark_title"))
                        val url = cursor.getString(cursor.getColumnIndex("bookmark_url"))
                        val description = cursor.getString(cursor.getColumnIndex("bookmark_desp"))
                        val imgUrl = cursor.getString(cursor.getColumnIndex("bookmark_img"))
                        val iconUrl = cursor.getString(cursor.getColumnIndex("bookmark_icon"))
                        val updateTime = cursor.getLong(cursor.getColumnIndex("bookmark_update_time"))
                        val videoUpdateTime = cursor.getLong(cursor.getColumnIndex("bookmark_video_update_time"))

                        val values = ContentValues().apply {
                            put("id", id)
                            put("title", title)
                            put("url", url)
                            put("description", description)
                            put("img", imgUrl)
                            put("icon", iconUrl)
                            put("update_time", updateTime)
                            put("video_update_time", videoUpdateTime)
                            put("create_time", DateTimeHelper.nowMillis())
                        }

                        database.insert(
                            "SubcategoryBookmark",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            values
                        )
                    } catch (e: NumberFormatException) {
                        Logger.logError(TAG, e.message)
                    }
                }
            }
        } catch (ex: IllegalArgumentException) {
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        dropTable(database, "subcategory_bookmark")
    }

    /**
     * Unlike the news copy, adult is stored as the raw integer from the old column rather than as
     * a boolean.
     */
    private fun migrateVideoBookmarkTable(database: SupportSQLiteDatabase) {
        Logger.logDebug(TAG, "[migrateVideoBookmarkTable]: Start")

        createTableWithPrimaryKey(
            database,
            "VideoBookmark",
            VideoBookmarkEntity.columnTypes,
            VideoBookmarkEntity.keyColumns
        )

        var cursor: Cursor? = null
        try {
            cursor = database.query("SELECT * FROM video_bookmark")

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val id = cursor.getLong(cursor.getColumnIndex("id"))
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val imgUrl = cursor.getString(cursor.getColumnIndex("img"))
                        val isAdult = cursor.getInt(cursor.getColumnIndex("adult"))
                        val publishTime = cursor.getLong(cursor.getColumnIndex("date"))

                        val values = ContentValues().apply {
                            put("id", id)
                            put("title", title)
                            put("img", imgUrl)
                            put("is_adult", isAdult)
                            put("publish_time", publishTime)
                            put("create_time", DateTimeHelper.nowMillis())
                        }

                        database.insert(
                            "VideoBookmark",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            values
                        )
                    } catch (e: NumberFormatException) {
                        Logger.logError(TAG, e.message)
                    }
                }
            }
        } catch (ex: IllegalArgumentException) {
            Logger.logError(TAG, ex.message)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }

        dropTable(database, "video_bookmark")
    }

    /**
     * For example, it produces "ALTER TABLE NewsBookmark ADD COLUMN favorite_id INTEGER DEFAULT 0
     * NOT NULL". SQLite only allows adding a NOT NULL column that has a non-null default, which
     * DEFAULT 0 supplies.
     */
    private const val ALTER_TABLE_FORMAT = "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0 NOT NULL"

    /**
     * The three ALTER statements run separately, so a failure on one table still lets the other
     * two get the column.
     */
    private fun addBookmarkFavoriteIdColumn(database: SupportSQLiteDatabase) {
        val sqlNews = String.format(ALTER_TABLE_FORMAT, "NewsBookmark", "favorite_id")
        val sqlVideo = String.format(ALTER_TABLE_FORMAT, "VideoBookmark", "favorite_id")
        val sqlSubcategory = String.format(ALTER_TABLE_FORMAT, "SubcategoryBookmark", "favorite_id")

        execLoggedSql("addBookmarkFavoriteIdColumn news", database,
            sqlNews
        )

        execLoggedSql("addBookmarkFavoriteIdColumn video", database,
            sqlVideo
        )

        execLoggedSql("addBookmarkFavoriteIdColumn subcategory", database,
            sqlSubcategory
        )
    }

}
