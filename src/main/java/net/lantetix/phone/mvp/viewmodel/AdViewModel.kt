/*
 * Contract for ad handling that also carries a count: banner and popup ads arrive as nullable
 * LiveData, with calls to request, record, reset and refresh ads by type.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.AdBean

/**
 * 處理廣告。
 */
interface AdViewModel : CountViewModel {

    fun setAdEnabled(enabled: Boolean)

    val bannerAd: LiveData<AdBean?>

    val popupAd: LiveData<AdBean?>

    fun requestCoverAds(adTypes: List<Int>)

    fun resetAdRecord(adType: Int)

    fun recordAdShown(adType: Int)

    fun refreshAds()

    fun setAd2Data(url: String, interval: Long)
}
