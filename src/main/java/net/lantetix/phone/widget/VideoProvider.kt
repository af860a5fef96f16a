package net.lantetix.phone.widget

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Interface used to provide a VideoBean
 */
interface VideoProvider {
    /**
     * May return null, and callers must handle that.
     */
    fun getVideo(): VideoBean?
}
