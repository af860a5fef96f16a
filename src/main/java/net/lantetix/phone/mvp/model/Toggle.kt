package net.lantetix.phone.mvp.model

/**
 * Wraps an on/off toggle state.
 */
interface Toggle {
    /**
     * Read-only through this interface.
     */
    val isEnabled: Boolean
}
