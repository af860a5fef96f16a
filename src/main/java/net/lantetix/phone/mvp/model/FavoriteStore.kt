package net.lantetix.phone.mvp.model

/**
 *
 * Indicate a data source of users' favorites.
 *
 */
interface FavoriteStore {

    /**
     * Return if a user already has some favorite.
     *
     * @param userId user id.
     * @param id favorite id.
     *
     * @return `true` if user already has added the favorite.
     */
    fun contains(userId: Long, id: Long): Boolean

    /**
     * Add a favorite to a user.
     *
     * @param userId user id.
     * @param id favorite id.
     */
    fun add(userId: Long, id: Long)

    /**
     * Remove a favorite from a user.
     *
     * @param userId user id.
     * @param id favorite id.
     */
    fun remove(userId: Long, id: Long)

    /**
     * Get all favorite ids of a user.
     *
     * @param userId user id
     *
     * @return favorite ids.
     */
    fun getIds(userId: Long): List<Long>

}
