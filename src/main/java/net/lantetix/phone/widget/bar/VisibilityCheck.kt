package net.lantetix.phone.widget.bar

/**
 * Both checks return Boolean results to the caller.
 */
interface VisibilityCheck {
    fun requestMemberCode(): Boolean
    fun showLoginDialog(): Boolean
}
