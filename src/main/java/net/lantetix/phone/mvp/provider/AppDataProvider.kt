/*
 * Holds the API endpoint list, the app config and the menu for ApiConfigProvider users. The first
 * two are kept in memory and also stored as JSON in the app preferences reached through
 * ProviderRegistry. Setters write both layers. Getters read memory first and, when it is empty,
 * parse the cached JSON and keep the result. getApiUrl maps each AccountUtils.ApiEndpoint to one
 * field of the cached ApiListBean. The remaining methods supply device-level values: the
 * advertising id on an IO thread, the device identifier and the stored cloud message token.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.data.responsevo.AppConfigRespVo
import net.lantetix.phone.mvp.data.responsevo.toConfigBean
import net.lantetix.phone.util.JsonUtils
import net.lantetix.phone.util.Logger

/**
 * The context is used only for the advertising id lookup and the device identifier.
 */
class AppDataProvider(val context: Context) : ApiConfigProvider {
    companion object {
        private val TAG = AppDataProvider::class.java.simpleName
    }
    /**
     * Memory copy of the endpoint list. Null means it has not been set or restored yet, so
     * getApiListBean tries the preferences again.
     */
    private var apiListBean: ApiListBean? = null
    /**
     * Memory copy of the config. Once getConfig fills it, even with the default, the preferences
     * are not read again until setConfig replaces it.
     */
    private var configBean: ConfigBean? = null
    /**
     * The menu lives only in memory and is never persisted, so it stays null in a new instance
     * until setMenu is called.
     */
    private var menuBean: MenuBean? = null

    override fun setApiList(apiListBean: ApiListBean?) {
        this.apiListBean = apiListBean
        val prefs = ProviderRegistry.preference.getAppPreference()
        // A null bean, or one that JsonUtils turns into null, leaves json null, so the stored key
        // is removed instead of keeping an older list.
        val json: String? = apiListBean?.let { JsonUtils.toJson(it) }
        if (json == null) {
            prefs.getPreference().remove("key_api_list")
        } else {
            prefs.setApiList(json)
        }
    }

    // Falls back to the JSON cached in the preferences when nothing is held in memory
    private fun getApiListBean(): ApiListBean? {
        if (apiListBean == null) {
            var json: String? = ProviderRegistry.preference.getAppPreference().getApiList()
            // A blank stored value counts as no cache, so it is never handed to the parser.
            if (json?.isBlank() == true) {
                json = null
            }
            // A parsed bean is kept in the field, so later calls skip the preferences. If parsing
            // gives null, every call reads the preferences and logs the warning again.
            json?.let { apiListBean = JsonUtils.fromJson(it, ApiListBean::class.java) }
            if (apiListBean == null) {
                Logger.logWarn(TAG, "[getApiListBean] no available cache")
            } else {
                Logger.logDebug(TAG, "[getApiListBean] restore from cache: $apiListBean")
            }
        }
        return apiListBean
    }

    override fun setConfig(configBean: ConfigBean?) {
        this.configBean = configBean
        val prefs = ProviderRegistry.preference.getAppPreference()
        // Both a null bean and a bean that serializes to null drop the stored config under the
        // config_media key.
        if (configBean != null) {
            val json = JsonUtils.toJson(configBean)
            if (json != null) {
                prefs.setAppConfig(json)
            } else {
                prefs.getPreference().remove("config_media")
            }
        } else {
            prefs.getPreference().remove("config_media")
        }
    }

    override fun getConfig(): ConfigBean {
        if (configBean == null) {
            val json = ProviderRegistry.preference.getAppPreference().getAppConfig()
            // The bean restored from the preferences is kept in the field, so this parse happens
            // once per instance unless setConfig clears it.
            configBean = JsonUtils.fromJson(json, ConfigBean::class.java)
            if (configBean == null) {
                // With no usable cache, a config built from an empty AppConfigRespVo is used and
                // kept, so a value is returned even when no config was ever saved.
                configBean = AppConfigRespVo().toConfigBean()
                Logger.logError(TAG, "I am fake config!")
            }
            Logger.logDebug(TAG, "getConfigBean, configBean: ", configBean!!.toString())
        }
        return configBean as ConfigBean
    }

    override fun setMenu(menuBean: MenuBean?) {
        this.menuBean = menuBean
    }

    override fun getMenu(): MenuBean? {
        return menuBean
    }

    /**
     * Returns an empty string when there is no endpoint list in memory or in the preferences.
     */
    override fun getApiUrl(apiId: AccountUtils.ApiEndpoint): String {
        var result = ""
        getApiListBean()?.let {
            // The when is an expression over the enum, so it must stay exhaustive: adding an
            // ApiEndpoint constant needs a branch here or the code will not compile.
            result = when (apiId) {
                AccountUtils.ApiEndpoint.CONFIG -> it.apiAppConfig
                AccountUtils.ApiEndpoint.FR_COMMON_001 -> it.apiFrCommon001
                AccountUtils.ApiEndpoint.MEMBERX -> it.apiMemberX
                AccountUtils.ApiEndpoint.RS_DEFAULT_AVATAR_IMG -> it.rsDefaultAvatarImg
                AccountUtils.ApiEndpoint.FR_BOBUTING_001 -> it.apiFrBobuting001
                AccountUtils.ApiEndpoint.FR_BOBUTING_002 -> it.apiFrBobuting002
                AccountUtils.ApiEndpoint.FR_BOBUTING_003 -> it.apiFrBobuting003
                AccountUtils.ApiEndpoint.FR_BOBUTING_004 -> it.apiFrBobuting004
                AccountUtils.ApiEndpoint.FR_BOBUTING_005 -> it.apiFrBobuting005
                AccountUtils.ApiEndpoint.FR_BOBUTING_006 -> it.apiFrBobuting006
                AccountUtils.ApiEndpoint.FR_BOBUTING_007 -> it.apiFrBobuting007
                AccountUtils.ApiEndpoint.FR_BOBUTING_008 -> it.apiFrBobuting008
                AccountUtils.ApiEndpoint.FR_BOBUTING_009 -> it.apiFrBobuting009
                AccountUtils.ApiEndpoint.FR_BOBUTING_010 -> it.apiFrBobuting010
                AccountUtils.ApiEndpoint.GET_APP_VIDEO -> it.apiGetAppVideo
                AccountUtils.ApiEndpoint.IS_LIVE -> it.apiIsLive
                AccountUtils.ApiEndpoint.LIVE_LIST -> it.apiLiveList
                AccountUtils.ApiEndpoint.LIVE_DATA -> it.apiLiveData
                AccountUtils.ApiEndpoint.GET_CHAT_MEMBER_TOKEN -> it.apiGettingMemberToken
                AccountUtils.ApiEndpoint.GET_WEATHER_INFO -> it.apiWeatherInfo
                AccountUtils.ApiEndpoint.GET_WEATHER_NEWS_FEED -> it.apiWeatherNewsFeed
                AccountUtils.ApiEndpoint.LIVE_LIST_BANNER -> it.apiLiveListBanner
                AccountUtils.ApiEndpoint.GET_PUSH_CHANNEL -> it.getPushChannel
                AccountUtils.ApiEndpoint.AD_LIST -> it.apiAdList
                AccountUtils.ApiEndpoint.ALBUM_PHOTO -> it.apiAlbumPhoto
                AccountUtils.ApiEndpoint.COVERAGE -> it.apiCoverage
                AccountUtils.ApiEndpoint.WEB_GET_APP_FINALDATA -> it.apiGetAppFinaldata
                AccountUtils.ApiEndpoint.EVENT_BEACONS -> it.apiEventBeacons
                AccountUtils.ApiEndpoint.WEB_NEWS_APP_BLOCK -> it.appＮewsAppBlock
                AccountUtils.ApiEndpoint.WEB_FB_COMMENT -> it.apiFbcomment
                AccountUtils.ApiEndpoint.WEB_CLAUSE_PRIVACY -> it.webClausePrivacyUrl
                AccountUtils.ApiEndpoint.WEB_CLAUSE_MEMBER -> it.webClauseMemberUrl
                AccountUtils.ApiEndpoint.WEB_LANTETIX_APK -> it.apiUrlLantetixApk
                AccountUtils.ApiEndpoint.WEB_FB_FANS_PAGE_ID -> it.constFbFansId
                AccountUtils.ApiEndpoint.MAIL_CUSTOMER_SERVICE -> it.constCustomerServiceEmail
                AccountUtils.ApiEndpoint.MAIL_ET_EXPOSE -> it.constEtExposeEmail
                AccountUtils.ApiEndpoint.TEL_ET_EXPOSE -> it.constEtExposeTel
                AccountUtils.ApiEndpoint.NEWS_API -> it.apiNewsApi
                AccountUtils.ApiEndpoint.LIVE_NEWS -> it.apiLiveNews
                AccountUtils.ApiEndpoint.SEARCH_NEWS -> it.apiSearchNews
                AccountUtils.ApiEndpoint.SEARCH_VIDEOS -> it.apiSearchVideos
                AccountUtils.ApiEndpoint.SEARCH_ALBUM -> it.apiSearchAlbum
                AccountUtils.ApiEndpoint.GET_TAG_VIDEOS -> it.apiGetTagVideos
                AccountUtils.ApiEndpoint.GET_INVOICE_INFO -> it.apiGetInvoiceInfo
                AccountUtils.ApiEndpoint.RS_INVOICE_RESOURCES -> it.rsInvoiceResources
                AccountUtils.ApiEndpoint.REGISTER_DEVICE_TOKEN -> it.apiRegisterDeviceToken
                AccountUtils.ApiEndpoint.HIT_AD_VIDEO_TRACK -> it.adApiHitVideoTrack
                AccountUtils.ApiEndpoint.HIT_NEWS_LIST -> it.apiHitNewsList
                AccountUtils.ApiEndpoint.HIT_LIVE_VIDEO -> it.apiHitLiveVideo
                AccountUtils.ApiEndpoint.HIT_NEWS_CONTENT -> it.apiHitNewsContent
                AccountUtils.ApiEndpoint.HIT_LEMON_CONTENT -> it.apiHitLemonContent
                AccountUtils.ApiEndpoint.HIT_ALBUM_CONTENT -> it.apiHitAlbumContent
                AccountUtils.ApiEndpoint.HIT_VIDEO_TRACK -> it.apiHitVideoTrack
                AccountUtils.ApiEndpoint.HIT_BOBUTING_LIST -> it.apiHitBobutingList
                AccountUtils.ApiEndpoint.HIT_VIDEO_CONTENT -> it.apiHitVideoContent
                AccountUtils.ApiEndpoint.HIT_MEMBER_PAGE -> it.apiHitMemberPage
                AccountUtils.ApiEndpoint.GET_BLINKFEED_NEWS -> it.apiBlinkfeedNews
                AccountUtils.ApiEndpoint.CONST_DMP -> it.constDmp
                AccountUtils.ApiEndpoint.CONST_DMP_TEST -> it.constDmpTest
                AccountUtils.ApiEndpoint.GET_FEATURE_TUTORIALS -> it.rsTutorial
                AccountUtils.ApiEndpoint.VIDEO_THUMBNAILS -> it.apiVideoThumbnails
                AccountUtils.ApiEndpoint.HIT_VIDEO_PLAY -> it.apiHitVideoPlay
                AccountUtils.ApiEndpoint.NEVENT_INFO -> it.apiNeventInfo
                AccountUtils.ApiEndpoint.NEVENT_PARTICIPANT_LIST -> it.apiNeventParticipantList
                AccountUtils.ApiEndpoint.NEVENT_PARTICIPANT -> it.apiNeventParticipant
                AccountUtils.ApiEndpoint.NEVENT_VIDEOS -> it.apiNeventVideos
                AccountUtils.ApiEndpoint.NEVENT_CHANNELS -> it.apiNeventChannels
                AccountUtils.ApiEndpoint.NEVENT_VIDEO_INFO -> it.apiNeventVideoInfo
                AccountUtils.ApiEndpoint.NEVENT_GET_VOTES -> it.apiNeventGetVotes
                AccountUtils.ApiEndpoint.NEVENT_VOTE -> it.apiNeventVote
                AccountUtils.ApiEndpoint.NEVENT_PHOTOS -> it.apiNeventPhotos
                AccountUtils.ApiEndpoint.NEVENT_LIVE_INFO -> it.apiNeventLiveInfo
                AccountUtils.ApiEndpoint.OTP -> it.apiOtp
                AccountUtils.ApiEndpoint.REGION_CODE -> it.apiPhoneRegions
            }
        }
        return result
    }

    // Emits the advertising id, or an empty string when it is unavailable
    override fun getAdIdStream(): Single<String> {
        // The body runs at subscription time, so each subscriber triggers a fresh lookup and
        // nothing is cached.
        val single = Single.create<String>(object : SingleOnSubscribe<String> {
            override fun subscribe(it: SingleEmitter<String>) {
                var advId: String? = null
                try {
                    // This call blocks, and Play services rejects it on the main thread with
                    // IllegalStateException. The subscribeOn(Schedulers.io()) below keeps it off
                    // that thread.
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    advId = adInfo?.id
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                }
                // A null id and a blank id both emit an empty string, so callers check for
                // emptiness rather than handle an error.
                if (advId != null && !advId.isBlank()) {
                    it.onSuccess(advId)
                } else {
                    it.onSuccess("")
                }
            }
        }).subscribeOn(Schedulers.io())

        return single
    }

    override fun getDeviceId(): String {
        // Delegates entirely to CommonUtils with this provider's context.
        return CommonUtils.getDeviceIdentifier(context)
    }

    override fun getPushToken(): String {
        // Reads the token already stored in the cloud message preferences; nothing here fetches or
        // refreshes it.
        return ProviderRegistry.preference.getCloudMessagePreference().getCmToken()
    }

}
