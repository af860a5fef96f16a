/*
 * Holds the string values that a JSON response carries under a fixed set of snake_case keys, one
 * mutable property per key, on top of BaseRespVo. Gson matches each key to its property through
 * @SerializedName and writes the backing field directly, so the accessors take no part in parsing.
 * Every getter turns a stored null into an empty string, and every setter stores its argument
 * unchanged, null included. A key missing from the JSON, a key sent as null and a key sent as an
 * empty string therefore all read back as "". Values are kept as plain text with no format checks
 * and no links between properties.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * API 清單回應值物件。
 * 各欄位值為 null 時，取值一律回傳空字串。
 */
class ApiListRespVo:BaseRespVo() {
    /** api_app_config 鍵名 */
    @SerializedName("api_app_config")
    var apiAppConfig: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The setter is indented deeper than the getter, but Kotlin still parses it as
                // this property's own setter, because the getter's expression ends at the line
                // break before set.
                field = value
            }

    /** api_event_beacons 鍵名 */
    @SerializedName("api_event_beacons")
    var apiEventBeacons: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Storing null is allowed because the type is String?, and the next read of the
                // property still gives "" through the getter above.
                field = value
            }

    /** api_blinkfeed_news 鍵名 */
    @SerializedName("api_blinkfeed_news")
    var apiBlinkfeedNews: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The class has a no-argument constructor, so Gson builds it through that
                // constructor. This field therefore starts at "" and stays there when the response
                // leaves this key out.
                field = value
            }

    /** api_news_api 鍵名 */
    @SerializedName("api_news_api")
    var apiNewsApi: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The declared type stays String? even though the getter never returns null, so
                // Kotlin callers still need a safe call or !!, and here !! cannot throw.
                field = value
            }

    /** api_live_list 鍵名 */
    @SerializedName("api_live_list")
    var apiLiveList: String? = ""
        get() = field
            ?: ""
            set(value) {
                // An explicit JSON null under this key makes Gson write null straight into the
                // field without calling this setter, and only the getter turns it back into "".
                field = value
            }

    /** api_live_list_banner 鍵名 */
    @SerializedName("api_live_list_banner")
    var apiLiveListBanner: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Gson reads a JSON number or boolean under this key as its text, so 12 becomes
                // "12" and true becomes "true". An object or array here makes the whole parse
                // fail.
                field = value
            }

    /** api_weather_news_feed 鍵名 */
    @SerializedName("api_weather_news_feed")
    var apiWeatherNewsFeed: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Callers cannot tell whether the server left this key out, sent null or sent "",
                // because isNullOrEmpty() on the property is true in all three cases.
                field = value
            }

    /** api_hit_news_list 鍵名 */
    @SerializedName("api_hit_news_list")
    var apiHitNewsList: String? = ""
        get() = field
            ?: ""
            set(value) {
                // No trimming or checking happens here, so surrounding whitespace or any other
                // text is kept exactly as received.
                field = value
            }

    /** api_hit_news_content 鍵名 */
    @SerializedName("api_hit_news_content")
    var apiHitNewsContent: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Gson serializes from the fields, not the getters, so with its default settings a
                // field holding null is left out of toJson output even though reading it gives "".
                field = value
            }

    /** api_search_news 鍵名 */
    @SerializedName("api_search_news")
    var apiSearchNews: String? = ""
        get() = field
            ?: ""
            set(value) {
                // For example, after apiSearchNews = null the field holds null, yet apiSearchNews
                // == "" is true on the next read.
                field = value
            }

    /** api_weather_info 鍵名 */
    @SerializedName("api_weather_info")
    var apiWeatherInfo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_video_content 鍵名 */
    @SerializedName("api_hit_video_content")
    var apiHitVideoContent: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_get_tag_videos 鍵名 */
    @SerializedName("api_get_tag_videos")
    var apiGetTagVideos: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_get_app_finaldata 鍵名 */
    @SerializedName("api_get_app_finaldata")
    var apiGetAppFinaldata: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_get_app_video 鍵名 */
    @SerializedName("api_get_app_video")
    var apiGetAppVideo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_video_play 鍵名 */
    @SerializedName("api_hit_video_play")
    var apiHitVideoPlay: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_video_track 鍵名 */
    @SerializedName("api_hit_video_track")
    var apiHitVideoTrack: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** ad_api_hit_video_track 鍵名 */
    @SerializedName("ad_api_hit_video_track")
    var adApiHitVideoTrack: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The key differs from api_hit_video_track only by its ad_ prefix, so the two are
                // parsed into separate fields and one never falls back on the other.
                field = value
            }

    /** api_ad_list 鍵名 */
    @SerializedName("api_ad_list")
    var apiAdList: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The key ends in list, but the property still holds a single string, and this
                // class does no splitting or decoding of it.
                field = value
            }

    /** api_search_videos 鍵名 */
    @SerializedName("api_search_videos")
    var apiSearchVideos: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_video_thumbnails 鍵名 */
    @SerializedName("api_video_thumbnails")
    var apiVideoThumbnails: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_album_photo 鍵名 */
    @SerializedName("api_album_photo")
    var apiAlbumPhoto: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_album_content 鍵名 */
    @SerializedName("api_hit_album_content")
    var apiHitAlbumContent: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_search_album 鍵名 */
    @SerializedName("api_search_album")
    var apiSearchAlbum: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_coverage 鍵名 */
    @SerializedName("api_coverage")
    var apiCoverage: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_lemon_content 鍵名 */
    @SerializedName("api_hit_lemon_content")
    var apiHitLemonContent: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_islive 鍵名 */
    @SerializedName("api_islive")
    var apiIsLive: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The Kotlin name is camel-cased as apiIsLive while the key api_islive is all
                // lowercase. Only the annotation string is matched, so the case difference in the
                // property name does not affect parsing.
                field = value
            }

    /** api_live_data 鍵名 */
    @SerializedName("api_live_data")
    var apiLiveData: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_hit_live_video 鍵名 */
    @SerializedName("api_hit_live_video")
    var apiHitLiveVideo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_live_news 鍵名 */
    @SerializedName("api_live_news")
    var apiLiveNews: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_getting_member_token 鍵名 */
    @SerializedName("api_getting_member_token")
    var apiGettingMemberToken: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_member 鍵名 */
    @SerializedName("api_member")
    var apiMemberX: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The property name has a trailing X that the key lacks. Only the @SerializedName
                // value decides which JSON key fills the field, so renaming the property leaves
                // parsing unchanged.
                field = value
            }

    /** api_hit_member_page 鍵名 */
    @SerializedName("api_hit_member_page")
    var apiHitMemberPage: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fbcomment 鍵名 */
    @SerializedName("api_fbcomment")
    var apiFbcomment: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_001 鍵名 */
    @SerializedName("api_fr_bobuting_001")
    var apiFrBobuting001: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Keys api_fr_bobuting_001 through _010 are ten independent string fields, not a
                // list, and this property reads only the 001 key.
                field = value
            }

    /** api_fr_bobuting_002 鍵名 */
    @SerializedName("api_fr_bobuting_002")
    var apiFrBobuting002: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_003 鍵名 */
    @SerializedName("api_fr_bobuting_003")
    var apiFrBobuting003: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_004 鍵名 */
    @SerializedName("api_fr_bobuting_004")
    var apiFrBobuting004: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_005 鍵名 */
    @SerializedName("api_fr_bobuting_005")
    var apiFrBobuting005: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_006 鍵名 */
    @SerializedName("api_fr_bobuting_006")
    var apiFrBobuting006: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_007 鍵名 */
    @SerializedName("api_fr_bobuting_007")
    var apiFrBobuting007: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_008 鍵名 */
    @SerializedName("api_fr_bobuting_008")
    var apiFrBobuting008: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_009 鍵名 */
    @SerializedName("api_fr_bobuting_009")
    var apiFrBobuting009: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_fr_bobuting_010 鍵名 */
    @SerializedName("api_fr_bobuting_010")
    var apiFrBobuting010: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Another key in this numbered series would need its own annotated property,
                // because Gson drops JSON keys that have no matching field.
                field = value
            }

    /** api_hit_bobuting_list 鍵名 */
    @SerializedName("api_hit_bobuting_list")
    var apiHitBobutingList: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Although its key says list, this field expects a JSON string. A JSON array under
                // api_hit_bobuting_list would make Gson fail the whole parse.
                field = value
            }

    /** api_fr_common_001 鍵名 */
    @SerializedName("api_fr_common_001")
    var apiFrCommon001: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_nevent_info 鍵名 */
    @SerializedName("api_nevent_info")
    var apiNeventInfo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** Api_nevent_photos 鍵名 */
    @SerializedName("Api_nevent_photos")
    var apiNeventPhotos: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Gson matches the annotation value case-sensitively, so only the key spelled with
                // a capital A fills this field, and api_nevent_photos in lowercase is ignored.
                field = value
            }

    /** api_nevent_participant_list 鍵名 */
    @SerializedName("api_nevent_participant_list")
    var apiNeventParticipantList: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_nevent_participant 鍵名 */
    @SerializedName("api_nevent_participant")
    var apiNeventParticipant: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_nevent_vote 鍵名 */
    @SerializedName("api_nevent_vote")
    var apiNeventVote: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_nevent_video_info 鍵名 */
    @SerializedName("api_nevent_video_info")
    var apiNeventVideoInfo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_nevent_videos 鍵名 */
    @SerializedName("api_nevent_videos")
    var apiNeventVideos: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** app_news_app_block 鍵名 */
    @SerializedName("app_news_app_block")
    var appＮewsAppBlock: String? = ""
        get() = field
            ?: ""
            set(value) {
                // This key starts with app_ rather than api_, and the response must use exactly
                // this spelling for the field to be filled.
                field = value
            }

    /** const_dmp 鍵名 */
    @SerializedName("const_dmp")
    var constDmp: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** const_dmp_test 鍵名 */
    @SerializedName("const_dmp_test")
    var constDmpTest: String? = ""
        get() = field
            ?: ""
            set(value) {
                // const_dmp and const_dmp_test are parsed independently, and nothing in this class
                // chooses between them.
                field = value
            }

    /** const_fb_fans_id 鍵名 */
    @SerializedName("const_fb_fans_id")
    var constFbFansId: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** rs_tutorial 鍵名 */
    @SerializedName("rs_tutorial")
    var rsTutorial: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** api_otp */
    @SerializedName("api_otp")
    var apiOtp: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 手機號碼城市與國碼資訊 */
    @SerializedName("api_get_phone_regions")
    var apiPhoneRegions: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The property name drops the get_ part of its key, so anyone searching by JSON
                // key must look at the annotation rather than the property name.
                field = value
            }

    /** 動態載入 APK 的 URL */
    @SerializedName("api_url_lantetix_apk")
    var apiUrlLantetixApk: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 網站條款 */
    @SerializedName("web_clause_member_url")
    var webClauseMemberUrl: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 會員隱私權聲明 */
    @SerializedName("web_clause_privacy_url")
    var webClausePrivacyUrl: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** PUSH 語系資訊 */
    @SerializedName("get_push_channel")
    var getPushChannel: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Because the property itself is named getPushChannel, its JVM accessors are
                // getGetPushChannel and setGetPushChannel, and Java callers must use those names.
                field = value
            }

    /** api_register_device_token 鍵名 */
    @SerializedName("api_register_device_token")
    var apiRegisterDeviceToken: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 客戶服務信箱  */
    @SerializedName("const_customer_service_email")
    var constCustomerServiceEmail: String? = ""
        get() = field
            ?: ""
            set(value) {
                // No address format is checked, so a malformed or empty value is stored and
                // returned as received.
                field = value
            }

    /** 圖片靜態檔位置  */
    @SerializedName("rs_invoice_resources")
    var rsInvoiceResources: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 作者頭貼[預設圖]  */
    @SerializedName("rs_default_avator_img")
    var rsDefaultAvatarImg: String? = ""
        get() = field
            ?: ""
            set(value) {
                // The Kotlin name spells Avatar while the key spells avator. The response must
                // keep the key's spelling, because only the annotation string is matched.
                field = value
            }

    /**
     * The value under api_get_invoice_info is stored as received, and a null is read back as ""
     * like every other property here.
     */
    @SerializedName("api_get_invoice_info")
    var apiGetInvoiceInfo: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** const_et_expose_email 鍵名  */
    @SerializedName("const_et_expose_email")
    var constEtExposeEmail: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** const_et_expose_tel 鍵名  */
    @SerializedName("const_et_expose_tel")
    var constEtExposeTel: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 活動 - 歷史投票紀錄 */
    @SerializedName("api_nevent_get_votes")
    var apiNeventGetVotes: String? = ""
        get() = field
            ?: ""
            set(value) {
                field = value
            }

    /** 活動 - 頻道 */
    @SerializedName("api_nevent_channels")
    var apiNeventChannels: String? = ""
        get() = field
            ?: ""
            set(value) {
                // Like the other api_nevent_ entries, this is a top-level key in the response
                // object, not one nested under a separate event object.
                field = value
            }

    /** 活動 - 直播資訊 */
    @SerializedName("api_nevent_live_info")
    var apiNeventLiveInfo: String? = ""
        get() = field
            ?: ""
            set(value) {
                // A new key needs the same shape as this one: an annotated String? field set to
                // "", the null-to-empty getter and a plain setter. Without the initializer and
                // getter, reads of an absent key could return null.
                field = value
            }
}
