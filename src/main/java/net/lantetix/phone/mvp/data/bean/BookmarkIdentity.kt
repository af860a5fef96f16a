/*
 * Declares the three Long ids that each bookmark carries.
 */
package net.lantetix.phone.mvp.data.bean

interface BookmarkIdentity {

    val favoriteId: Long

    val mainId: Long

    val subId: Long

}
