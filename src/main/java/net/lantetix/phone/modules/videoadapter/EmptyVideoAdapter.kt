/*
 * Finds no holder and matches none, so a controller using it never plays.
 */
package net.lantetix.phone.modules.videoadapter

class EmptyVideoAdapter : VideoAdapter {
    override fun findCurrentHolder(): VideoAdapter.VideoHolder? = null
    override fun matchesHolder(videoHolder: VideoAdapter.VideoHolder): Boolean = false
}
