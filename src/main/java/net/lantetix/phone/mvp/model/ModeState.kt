package net.lantetix.phone.mvp.model

/**
 *
 * Record in-app component's states.
 *
 */
interface ModeState {

    /**
     * Set a tag to 'active' state.
     *
     * @param mode tag. must be 1 ~ 3
     */
    fun setEnabled(mode: Int)

    /**
     * Return whether a tag is 'active' or not.
     *
     * @param mode tag. must be 1 ~ 3
     *
     * @return `true` if is 'active'
     */
    fun isEnabled(mode: Int): Boolean

    /**
     * Return if any tag is 'active'
     *
     * @return `true` if there is at least one tag is 'active'.
     */
    fun isActive(): Boolean

    /**
     * Reset all tag's state to inactive.
     */
    fun reset()

    /**
     * These three values are the only tags setEnabled and isEnabled accept, matching the
     * documented 1 ~ 3 range.
     */
    companion object {

        /**
         * ModeState tag 1
         */
        val first = 1

        /**
         * ModeState tag 2
         */
        val second = 2

        /**
         * ModeState tag 3
         */
        val third = 3

    }

}
