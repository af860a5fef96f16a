package net.lantetix.phone.modules.videoadapter

/**
 * Controls the player hosted by a [VideoAdapter].
 */

interface AdapterController {
    /**
     * Called when the adapter becomes visible.
     */
    fun onVisible()

    /**
     * Registers a new [callback].
     */
    fun setCallback(callback: VideoCallback)

    /**
     * Sets a new adapter.
     */
    fun setAdapter(adapter: VideoAdapter)

    /**
     * Called when the adapter becomes invisible.
     */
    fun onInvisible()

    /**
     * Increments the VIP count; the player is stopped while it is non-zero.
     */
    fun onVipStart()

    /**
     * Decrements the VIP count; the player starts again when it reaches zero.
     */
    fun onVipEnd()

    /**
     * Increments the live count and starts the player.
     */
    fun onLiveStart()

    /**
     * Decrements the live count; the player stops when it reaches zero.
     */
    fun onLiveEnd()
}
