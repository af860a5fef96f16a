/*
 * Holds a screen's banner ad and popup ad as LiveData, with a loading flag that starts at 0. init
 * maps each ad type from 1 to 4 to a URL. Type 3 stays empty until setAd2Data supplies one.
 * requestCoverAds filters the types and then asks the repository for one ad per distinct URL. Each
 * result or failure passes through updateCoverAd.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.SparseArray
import io.reactivex.disposables.CompositeDisposable
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.contract.AdSource
import net.lantetix.phone.mvp.repository.CoverAdRepository
import net.lantetix.phone.mvp.viewmodel.AdViewModel

class CoverAdViewModel(
    application: Application,
    private val logTag: String,
    private val repository: AdSource = CoverAdRepository(CoverAdViewModel::class.java.simpleName)

) : AndroidViewModel(application),
    AdViewModel {
    /**
     * Logger
     */
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    /**
     * Ad information
     */
    override val bannerAd: LiveData<AdBean?>
        get() = coverAdData
    val coverAdData = MutableLiveData<AdBean?>()

    override val popupAd: LiveData<AdBean?>
        get() = ad2Data
    val ad2Data = MutableLiveData<AdBean?>()

    /**
     * Ad loading state (0: initial, 1: loading, 2: done)
     */
    override val count: LiveData<Int>
        get() = loadingState
    val loadingState = MutableLiveData<Int>()

    //control if ad2 should show
    private var adEnabled = false

    //control disposables for ad requests
    private val requestDisposables = CompositeDisposable()

    //ad url by ad type
    private val adUrls = SparseArray<String>(4)

    init {
        val appData = ProviderRegistry.appData
        // Types 1 and 2 share the launch ad URL, so a request for both sends only one of them.
        adUrls.put(1, appData.config.launchAd)
        adUrls.put(2, appData.config.launchAd)
        adUrls.put(3, "")
        adUrls.put(4, appData.config.newsPageAd)
        loadingState.value = 0
    }

    /**
     * Set isAdEnabled
     */
    override fun setAdEnabled(enabled: Boolean) {
        this.adEnabled = enabled
    }

    fun isAdEnabled() = this.adEnabled

    /**
     * Replaces type 3's URL and sets the interval even when ads are disabled; in that case it only
     * logs.
     */
    override fun setAd2Data(url: String, interval: Long) {
        adUrls.put(3, url)
        this.repository.setAdInterval(interval)
        if (!isAdEnabled()) {
            logger.warn("[setAd2Data] ad2 is not enable")
        }
    }

    override fun refreshAds() {
        val list = mutableListOf<Int>().apply {
            add(2)
        }
        requestCoverAds(list)
    }

    override fun requestCoverAds(adTypes: List<Int>) {
        val adWithUrlList = mutableListOf<AdSource.AdRequest>()
        //remove not requestable and duplicated ad type
        val requestList = adTypes
            .filter { isAdRequestable(it) }
            .distinct()
        //remove duplicated url
        requestList.forEach { type ->
            if (adWithUrlList.none { adUrls[type] == it.url }) {
                // Example: for types [1, 2, 4], all available, types 1 and 2 share a URL, so only
                // type 1 and type 4 are requested.
                adWithUrlList.add(
                    AdSource.AdRequest(type, adUrls[type])
                )
            }
        }
        logger.info("[$logTag][requestCoverAds] request types: $adTypes, result: $adWithUrlList")
        // When nothing is left to request, the loading state stays unchanged.
        if (adWithUrlList.isNotEmpty()) {
            loadingState.value = 1
            requestDisposables.add(this.repository.createAds(adWithUrlList)
                .subscribe(
                    { updateCoverAd(it) },
                    { updateCoverAd(null) }
                ))
        }
    }

    override fun recordAdShown(adType: Int) {
        this.repository.trackImpression(adType, adUrls.get(adType))
    }

    override fun resetAdRecord(adType: Int) {
        this.repository.resetAdRecord(adType)
    }

    /**
     * A disposed CompositeDisposable also disposes anything added to it later, so any request made
     * after clearing is cancelled at once.
     */
    override fun onCleared() {
        super.onCleared()
        //cancel the pending ad requests
        requestDisposables.dispose()
    }

    private fun isAdRequestable(adType: Int): Boolean {
        if (3 == adType) {
            //if feature is disable, do not request ad2
            if (!isAdEnabled()) {
                return false
            }
        }
        // For types other than 3, availability depends only on the repository's hasAd with that
        // type's URL.
        return this.repository.hasAd(adType, adUrls[adType])
    }

    private fun updateCoverAd(ad: AdBean?) {
        logger.info("[$logTag][updateCoverAd] ${ad?.adType}")
        // Only adType 2 reaches popupAd. Every other type, and a failure (null), goes to bannerAd.
        // Each callback sets loading to 2.
        if (ad?.adType == 2) {
            ad2Data.value = ad
        } else {
            coverAdData.value = ad
        }
        loadingState.value = 2
    }
}
