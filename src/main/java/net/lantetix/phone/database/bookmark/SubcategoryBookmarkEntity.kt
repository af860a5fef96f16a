/*
 * Holds one stored subcategory bookmark with its column schema; unlike the news and video entities
 * it is a plain class, so it gets no generated equals, hashCode or copy.
 */
package net.lantetix.phone.database.bookmark

class SubcategoryBookmarkEntity(
        var id: Long,
        var title: String,
        var description: String,
        var url: String,
        var icon: String,
        var updateTime: Long,
        var videoUpdateTime: Long,
        var img: String,
        var createTime: Long,
        var favoriteId: Long
) {
    companion object {
        /**
         * Nine snake_case columns, all TEXT except the three times; favoriteId has no column.
         */
        val columnTypes = object : HashMap<String, String>(9) {
            init {
                put("id", "INTEGER")
                put("title", "TEXT")
                put("url", "TEXT")
                put("description", "TEXT")
                put("img", "TEXT")
                put("icon", "TEXT")
                put("update_time", "INTEGER")
                put("video_update_time", "INTEGER")
                put("create_time", "INTEGER")
            }
        }

        val keyColumns = arrayOf("id")
    }
}
