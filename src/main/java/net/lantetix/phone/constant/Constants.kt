package net.lantetix.phone.constant

object Constants {
    /**
     * Event tab types the event page can show: video list 0, vote 1, channel overview 2,
     * single channel 6.
     */
    val SUPPORT_FEATURE: List<Short> = listOf(0, 1, 2, 6)
}
