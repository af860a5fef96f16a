package net.lantetix.phone.mvp.model

/**
 * Each call identifies the cover ad by its type.
 */
interface ActionCallback {

    fun resetAdRecord(adType: Int)

    fun recordAdShown(adType: Int, adUrl: String)

    fun shouldShowAd(adType: Int, adUrl: String, adCalendarTime: Long): Boolean
}
