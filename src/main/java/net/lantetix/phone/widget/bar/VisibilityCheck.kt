package net.lantetix.phone.widget.bar

/**
 * Both checks return Boolean results to the caller.
 */
interface VisibilityCheck {
    fun onSwipeRight(): Boolean
    fun onSwipeLeft(): Boolean
}
