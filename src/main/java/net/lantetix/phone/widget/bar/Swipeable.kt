package net.lantetix.phone.widget.bar

/**
 * Both callbacks return to the caller whether the swipe was handled.
 */
interface Swipeable {
    fun onSwipeRight(): Boolean
    fun onSwipeLeft(): Boolean
}
