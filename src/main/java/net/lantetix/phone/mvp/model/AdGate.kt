package net.lantetix.phone.mvp.model

/**
 * Checks whether the given type is allowed.
 */
interface AdGate {

    /**
     * @return true if allowed.
     */
    fun isAllowed(type: Int): Boolean
}
