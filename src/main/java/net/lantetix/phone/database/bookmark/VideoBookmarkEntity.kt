/*
 * Holds one stored video bookmark with its column schema: six snake_case columns with isAdult
 * stored as INTEGER, and id alone as the key column; favoriteId has no column.
 */
package net.lantetix.phone.database.bookmark

data class VideoBookmarkEntity(
        var id: Long,
        var title: String,
        var img: String,
        var isAdult: Boolean,
        var publishTime: Long,
        var createTime: Long,
        var favoriteId: Long
) {
    companion object {
        val columnTypes = object : HashMap<String, String>(6) {
            init {
                put("id", "INTEGER")
                put("title", "TEXT")
                put("img", "TEXT")
                put("is_adult", "INTEGER")
                put("publish_time", "INTEGER")
                put("create_time", "INTEGER")
            }
        }

        val keyColumns = arrayOf("id")
    }
}
