/*
 * Models an ad-list response that extends BaseRespVo: an ad type, a source submenu id and a list
 * of ads. Gson fills the fields, using the @SerializedName keys where given. Getters return
 * defaults in place of nulls, and two of them also convert units. fileDuration turns seconds into
 * milliseconds, and position turns a 1-based value into a 0-based one.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 廣告列表 API Response 資料類別
 *
 * */
class AdListRespVo : BaseRespVo() {

    /**
     * 廣告類型
     */
    var type: String? = null
        get() = field ?: ""

    /**
     * 來源菜單 ID
     */
    @SerializedName("submenu_id")
    var subMenuId: Long? = null
        get() = field ?: 0

    /**
     * 廣告列表
     */
    var ads: List<AdRespVo>? = null
        get() = field ?: emptyList()

    /**
     * One ad item. Its stored values stay as the server sent them, and the conversions happen only
     * when a property is read.
     */
    class AdRespVo {
        /**
         * 廣告顯示的秒數，取值時轉為毫秒，未設定時為預設值
         */
        @SerializedName("file_duration")
        var fileDuration: Long? = null
            get() = field?.times(1000L) ?: DEFAULT_DURATION

        // Shifts the server position down by one, so a server value of 1 reads as 0 and 3 reads as
        // 2. A missing position reads as -1, which can never come from a valid 1-based value.
        var position: Int? = null
            get() = field?.minus(1) ?: -1

        var title: String? = null
            get() = field ?: ""

        @SerializedName("impression_url")
        var impressionUrl: String? = null
            get() = field ?: ""

        @SerializedName("file_video")
        var fileVideo: String? = null
            get() = field ?: ""

        @SerializedName("kind_id")
        var kindId: Long? = null
            get() = field ?: 0L
        @SerializedName("file_width")
        var fileWidth: Int? = null
            get() = field ?: 0
        @SerializedName("file_heigh")
        var fileHeight: Int? = null
            get() = field ?: 0

        @SerializedName("file_video_width")
        var fileVideoWidth: Int? = null
            get() = field ?: 0
        @SerializedName("file_video_heigh")
        var fileVideoHeight: Int? = null
            get() = field ?: 0

        @SerializedName("link_url")
        var linkUrl: String? = null
            get() = field ?: ""

        /** 圖檔 URL 開始  */
        @SerializedName("file_name1")
        var fileName1: String? = null
            get() = field ?: ""

        @SerializedName("file_name2")
        var fileName2: String? = null
            get() = field ?: ""

        @SerializedName("file_name3")
        var fileName3: String? = null
            get() = field ?: ""

        @SerializedName("file_name4")
        var fileName4: String? = null
            get() = field ?: ""
        /** 圖檔 URL 結束  */


        @SerializedName("app_link_type")
        var appLinkType: Int? = null
            get() = field ?: 0

        @SerializedName("last_modTime")
        var lastModifyTime: Long? = null
            get() = field ?: 0

        // Builds the text from the getters, so logged values are the converted ones: position
        // 0-based, file_duration in milliseconds and empty strings for missing text.
        override fun toString(): String {
            return "AdRespVo{" +
                    "position=" + position +
                    "\', kind_id=\'" + kindId +
                    "\', title=\'" + title +
                    "\', link_url=\'" + linkUrl +
                    "\', file_width=\'" + fileWidth +
                    "\', file_heigh=\'" + fileHeight +
                    "\', file_duration=\'" + fileDuration +

                    "\', fileName1=\'" + fileName1 +
                    "\', fileName2=\'" + fileName2 +
                    "\', fileName3=\'" + fileName3 +
                    "\', fileName4=\'" + fileName4 +

                    "\', file_video_width=\'" + fileVideoWidth +
                    "\', file_video_heigh=\'" + fileVideoHeight +
                    "\', file_video=\'" + fileVideo +
                    "\', impression_url=\'" + impressionUrl +
                    "\', appLinkType=\'" + appLinkType +
                    "\', lastModTime=\'" + lastModifyTime +
                    '}'.toString()
        }
    }

    companion object {
        /**
         * The fallback is in milliseconds and is returned without being multiplied. For example, a
         * file_duration of 5 reads as 5000, and a missing file_duration reads as 2000, the same as
         * a server value of 2.
         */
        const val DEFAULT_DURATION = 2000L
    }
}
