/*
 * Holds the column-name-to-SQL-type map for the subcategory_bookmark table, filled with six
 * columns when the map is constructed.
 */
package net.lantetix.phone.database

class SubcategoryBookmarkColumns(initialCapacity: Int) : HashMap<String, String>(initialCapacity) {
    init {
        put("bookmark_id", "LONG")
        put("bookmark_title", "TEXT")
        put("bookmark_url", "TEXT")
        put("bookmark_desp", "TEXT")
        put("bookmark_img", "TEXT")
        put("bookmark_icon", "TEXT")
    }
}
