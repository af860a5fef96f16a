/*
 * Describes one stored event reminder, and in its companion gives the SQL type name for each of
 * its five columns.
 */
package net.lantetix.phone.database.bookmark

/**
 * Event reminders.
 */
class EventEntity(
        val id: Long,
        val startTime: Long,
        val endTime: Long,
        val title: String,
        val createTime: Long) {

    companion object {
        const val ID_FIELD_NAME = "id"
        /**
         * Keys are snake_case column names, so createTime is stored under create_time; the initial
         * capacity matches the five entries.
         */
        val columnTypes: HashMap<String, String> = object : HashMap<String, String>(5) {
            init {
                put(ID_FIELD_NAME, "INTEGER")
                put("start_time", "INTEGER")
                put("end_time", "INTEGER")
                put("title", "TEXT")
                put("create_time", "INTEGER")
            }
        }
        val columnNames = arrayOf(ID_FIELD_NAME)
    }
}
