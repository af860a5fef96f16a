/*
 * Holds one news bookmark row together with its column schema; the mapping functions in this
 * package turn it into display beans and upload request items.
 */
package net.lantetix.phone.database.bookmark

data class NewsBookmarkEntity(
        var type: Int,
        var id: Long,
        var title: String,
        var img: String,
        var isAdult: Boolean,
        var hasVideo: Boolean,
        var publishTime: Long,
        var createTime: Long,
        var favoriteId: Long
) {
    companion object {
        /**
         * Eight snake_case columns, with the two booleans stored as INTEGER; favoriteId has no
         * column here.
         */
        val columnTypes = object : HashMap<String, String>(9) {
            init {
                put("type", "INTEGER")
                put("id", "INTEGER")
                put("title", "TEXT")
                put("img", "TEXT")
                put("is_adult", "INTEGER")
                put("has_video", "INTEGER")
                put("publish_time", "INTEGER")
                put("create_time", "INTEGER")
            }
        }

        val keyColumns = arrayOf("type", "id")
    }
}
