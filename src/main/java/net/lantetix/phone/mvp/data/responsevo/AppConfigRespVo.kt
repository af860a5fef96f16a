/*
 * Holds the app configuration read from a response through Gson's @SerializedName keys. It covers
 * update rules, launcher images and ads, IMA preroll URLs and intervals, menu settings and
 * news-page ad settings. Every getter returns a default in place of null. The exception to plain
 * zero is version, which falls back to Int.MIN_VALUE, so a missing version compares lower than any
 * real version number. The companion constants give the two expected values of
 * forceUpdateSettings.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class AppConfigRespVo {

    /** APP版本號（int）  */
    var version: Int? = null
        get() = field ?: Int.MIN_VALUE

    /** 強制更新訊息  */
    @SerializedName("force_update_msg")
    var forceUpdateMsg: String? = null
        get() = field ?: ""

    /** version改變強制更新提醒設定 REMIND=提醒 FORCE=強制  */
    @SerializedName("force_update_settings")
    var forceUpdateSettings: String? = null
        get() = field ?: ""

    /** Launcher 背景 圖源URL  */
    @SerializedName("launcher_bg_url")
    var launcherBgUrl: String? = null
        get() = field ?: ""

    /** Launcher 中央logo 圖源URL  */
    @SerializedName("launcher_img_url")
    var launcherImgUrl: String? = null
        get() = field ?: ""

    /** Launcher 廣告 影片URL  */
    @SerializedName("launch_ad")
    var launchAd: String? = null
        get() = field ?: ""

    /**
     * Read from the key launch_ad_ti; a missing value reads as 0L.
     */
    @SerializedName("launch_ad_ti")
    var launchAdTimeIntervalSec: Long? = null
        get() = field ?: 0L


    /** IMA Prerolls的廣告更新時間  */
    @SerializedName("ima_interval")
    var imaInterval: Int? = null
        get() = field ?: 0

    /** 直播影片 IMA Prerolls的廣告更新時間  */
    @SerializedName("live_ima_interval")
    var imaLiveInterval: Int? = null
        get() = field ?: 0

    /** IMA Prerolls廣告的url  */
    @SerializedName("ima_preroll_url")
    var imaPrerollUrl: String? = null
        get() = field ?: ""

    /** 直播影片 IMA Prerolls廣告的url  */
    @SerializedName("live_ima_preroll_url")
    var imaLivePrerollUrl: String? = null
        get() = field ?: ""


    /** 導覽列顯示的內容  */
    var menu: String? = null
        get() = field ?: ""

    /** 產生該界面的timestamp  */
    @SerializedName("realtime")
    var realTime: String? = null
        get() = field ?: ""

    /** 廣告app離開的action  */
    @SerializedName("navi_event")
    var naviEvent: String? = null
        get() = field ?: ""

    /** 開啟內嵌式瀏覽器的action  */
    @SerializedName("navi_webview")
    var naviWebView: String? = null
        get() = field ?: ""

    /** 國別碼  */
    @SerializedName("country_code")
    var countryCode: String? = null
        get() = field ?: ""

    /** 是否啟用原生播放器  */
    @SerializedName("native_player_switch")
    var isNativePlayerEnabled: Boolean? = null
        get() = field ?: false

    /**
     * Menu IDs from force_display_menu_ids; an absent list reads as an empty list, never null.
     */
    @SerializedName("force_display_menu_ids")
    var forceDisplayMenuIds: List<Long>? = null
        get() = field ?: emptyList()

    /**
     * Menu IDs from hidden_menu_ids, with the same empty-list default.
     */
    @SerializedName("hidden_menu_ids")
    var hiddenMenuIds: List<Long>? = null
        get() = field ?: emptyList()

    /**
     * 新聞頁廣告的網址
     */
    @SerializedName("news_page_ad")
    var newsPageAd: String? = null
        get() = field ?: ""

    /**
     * 新聞頁廣告之間的間隔
     */
    @SerializedName("news_page_ad_interval")
    var newsPageAdInterval: Int? = null
        get() = field ?: 0

    /**
     * These strings match the REMIND and FORCE values listed in the forceUpdateSettings doc. A
     * missing setting reads as an empty string, which equals neither constant.
     */
    companion object {
        /** 提醒更新  */
        const val UPDATE_REMIND = "REMIND"

        /** 強制更新  */
        const val UPDATE_FORCE = "FORCE"
    }
}
