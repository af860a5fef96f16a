package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.AdBean

/**
 * 處理廣告。
 */
interface AdViewModel : CountViewModel {

    /**
     * Inherits count from CountViewModel alongside the banner and popup ad streams.
     */
    fun setAdEnabled(enabled: Boolean)

    val bannerAd: LiveData<AdBean?>

    val popupAd: LiveData<AdBean?>

    fun requestCoverAds(adTypes: List<Int>)

    fun removeAdAt(position: Int)

    fun selectAdPosition(position: Int)

    fun refreshAds()

    fun trackAdView(idCode: String, time: Long)
}
