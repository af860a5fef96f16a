/*
 * Decides whether a cover ad of a numeric type may show, and records each showing in the ad cover
 * preference. Types 1 and 2 are launch ads, gated by a shown flag or by time since the app paused.
 * Type 3 is gated by the last time its bid was recorded, and type 4 by a rolling counter checked
 * against the configured news page interval. recordAdShown writes the state that shouldShowAd
 * later reads.
 */
package net.lantetix.phone.mvp.model

import java.util.Calendar
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * Manages displaying frequency of different types of cover ads.
 */
class CoverAdModel(logTag: String, private val appData: ApiConfigProvider = ProviderRegistry.appData, private val coverAdPref: IEtPreference.StatePreference = ProviderRegistry.preference.getAdCoverPreference()) : BaseModel(logTag), ActionCallback {

    override fun resetAdRecord(type: Int) {
        // Type 3 timestamps, stored under each bid, are not cleared here.
        when (type) {
            1, 2 -> //reset
                coverAdPref.getPreference().remove("key_launch_ad_show")
            4 -> //reset
                coverAdPref.getPreference().remove("key_news_page_ad")
        }
    }

    override fun recordAdShown(type: Int, adUrl: String) {
        val adBid = extractAdBid(adUrl)
        when (type) {
            1, 2 -> {
                recordAdTime(adBid)
                coverAdPref.setLaunchAdShown(true)
            }
            3 -> recordAdTime(adBid)
            4 -> {
                recordAdTime(adBid)
                val adInterval = appData.config.newsPageAdInterval
                if (adInterval > 0) {
                    // With interval 3 the count cycles 0, 1, 2, 0 across recordings. An interval
                    // of 0 or less leaves the count unchanged.
                    val counter = (coverAdPref.getNewsPageAdCount() + 1) % adInterval
                    coverAdPref.setNewsPageAdCount(counter)
                }
            }
        }
    }

    override fun shouldShowAd(type: Int, adUrl: String, adCalendarTime: Long): Boolean {
        // An empty URL never shows, and unknown types fall through to false.
        if (adUrl.isEmpty()) {
            return false
        }

        when (type) {
            1 -> //是否Launch不要顯示過一次
                return !coverAdPref.isLaunchAdShown()
            2 -> {
                val appPausedTime = Calendar.getInstance().timeInMillis
                var appPausedTimePref: Long
                // A stored pause time of the wrong type is removed and read as 0, which makes the
                // elapsed time large enough to show the ad.
                try {
                    appPausedTimePref = coverAdPref.getAppPausedTime()
                } catch (e: ClassCastException) {
                    coverAdPref.getPreference().remove("key_app_paused_time")
                    appPausedTimePref = 0L
                }

                return appPausedTime - appPausedTimePref > appData.config.launchAdTimeInterval
            }
            3 -> {
                val adBid = extractAdBid(adUrl)
                val calendar = Calendar.getInstance()
                val currentTime = calendar.timeInMillis

                // Without a bid, or with a stored value of the wrong type, the last shown time is
                // 0. The elapsed time is then the current epoch time, which normally exceeds
                // adCalendarTime.
                var adTimePref = 0L
                if (adBid != null) {
                    try {
                        adTimePref = coverAdPref.getPreference().getLong(adBid, 0L)
                    } catch (e: ClassCastException) {
                        coverAdPref.getPreference().remove(adBid)
                    }
                }
                val adTime = currentTime - adTimePref
                logger.info("蓋版廣告====================================")
                logger.info("蓋版廣告 adBid: $adBid")
                logger.info("蓋版廣告 時間戳記 相減:$adTime >> adCalendarTime")
                logger.info("蓋版廣告 記錄的時間戳記:$adTimePref >> ${adBid}AD_time")
                logger.info("蓋版廣告 時間間隔:${adCalendarTime}ms")
                logger.info("蓋版廣告====================================")
                return adTime > adCalendarTime
            }
            4 -> {
                val adInterval = appData.config.newsPageAdInterval
                val adCount = coverAdPref.getNewsPageAdCount()
                //0:新聞頁關閉廣告
                return adInterval != 0 && adCount % adInterval == 0
            }
        }

        return false
    }

    private fun recordAdTime(adBid: String?) {
        if (adBid != null) {
            val calendar = Calendar.getInstance()
            val currentTime = calendar.timeInMillis
            coverAdPref.getPreference().putLong(adBid, currentTime)
        }
    }

    /**
     * Takes the text after the first '=' up to any next '='. For example, 'x?bid=42' gives '42'
     * and 'a=b=c' gives 'b'. A URL without '=' gives null, which makes recordAdTime do nothing.
     */
    private fun extractAdBid(adUrl: String): String? {
        val keyValue = adUrl.split("=")
        return if (keyValue.size > 1) {
            keyValue[1]
        } else null
    }
}
