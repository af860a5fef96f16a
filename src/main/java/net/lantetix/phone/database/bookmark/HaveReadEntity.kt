/*
 * Describes one record with a cid, a type and a creation time, which HaveReadDao queries by cid
 * and type; the companion gives the SQL type for each of its four columns.
 */
package net.lantetix.phone.database.bookmark

data class HaveReadEntity(
        val id: Long,
        val cid: Int,
        val type: Int,
        val createTime: Long) {

    companion object {
        const val ID_FIELD_NAME = "id"
        const val TYPE_FIELD_NAME = "type"
        const val CID_FIELD_NAME = "cid"

        val columnTypes: HashMap<String, String> = object : HashMap<String, String>(4) {
            init {
                put(CID_FIELD_NAME, "INTEGER")
                put(ID_FIELD_NAME, "INTEGER")
                put(TYPE_FIELD_NAME, "INTEGER")
                put("create_time", "INTEGER")
            }
        }
        /**
         * Lists three of the four columns and leaves out create_time.
         */
        val columnNames = arrayOf(CID_FIELD_NAME, TYPE_FIELD_NAME, ID_FIELD_NAME)
    }
}
