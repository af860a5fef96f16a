package net.lantetix.phone.database

/**
 * Column sets of the tables before MIGRATION_7_8 moved them to the Room tables. Each map holds
 * column name to SQL type, as read back by the later migrations.
 */
object DbSchemas {

    /** HaveRead, created in MIGRATION_1_2. */
    val readHistoryColumns = hashMapOf(
            "cid" to "INTEGER",
            "news_id" to "LONG",
            "news_type" to "INTEGER",
            "read_date" to "TEXT")

    /** news_bookmark, recreated in MIGRATION_2_3; date holds seconds until MIGRATION_6_7. */
    val newsColumns = hashMapOf(
            "type" to "INTEGER",
            "id" to "LONG",
            "title" to "TEXT",
            "img" to "TEXT",
            "video" to "INTEGER",
            "adult" to "INTEGER",
            "date" to "LONG")

    /** live_reminder, created in MIGRATION_4_5. */
    val liveReminderColumns = hashMapOf(
            "live_reminder_id" to "LONG",
            "live_reminder_start_time" to "LONG",
            "live_reminder_end_time" to "LONG",
            "live_reminder_title" to "TEXT")

    /** video_bookmark, created in MIGRATION_5_6. */
    val historyColumns: Map<String, String> = hashMapOf(
            "id" to "LONG",
            "title" to "TEXT",
            "img" to "TEXT",
            "adult" to "INTEGER",
            "date" to "LONG")
}
