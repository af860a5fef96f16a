/*
 * Parses a tab menu response on top of BaseRespVo: a tab version number plus a list of TabRespVo
 * channels, each carrying routing, ordering, ad and status data. Gson writes the nullable backing
 * fields, and getters swap absent values for 0, false, empty strings or an empty list. The hot and
 * new flags are not read from their own fields but computed from status against the HOT_STATUS and
 * NEW_STATUS constants.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class TabMenuRespVo : BaseRespVo() {
    // tab 版號
    @SerializedName("tab_ver")
    var tabVer: Int? = null
        get() = field ?: 0
    // 子題的內容
    @SerializedName("submenu")
    var subMenu: List<TabRespVo>? = null
        get() = field ?: ArrayList()

    // 頻道本身
    class TabRespVo {
        var id: Long? = null
            get() = field ?: 0
        // 是否為焦點
        @SerializedName("focus")
        var isFocus: Boolean? = null
            get() = field ?: false
        // 頻道/標籤名（在 app 中使用）
        var title: String? = null
            get() = field ?: ""
        // 路由網址
        var url: String? = null
            get() = field ?: ""
        // 是否為影片
        @SerializedName("is_video")
        val isVideo: Boolean? = null
            get() = field ?: false
        @SerializedName("ontop")
        var isOnTop: Boolean? = null
            get() = field ?: false
        // 廣告代碼
        @SerializedName("ad1_code")
        var ad1Code: String? = null
            get() = field ?: ""
        @SerializedName("ad2_code")
        var ad2Code: String? = null
            get() = field ?: ""
        @SerializedName("ad2_time")
        var ad2TimeSec: Long? = null
            get() = field ?: 0
        @SerializedName("ad3_code")
        var ad3Code: String? = null
            get() = field ?: ""
        // 排序用
        @SerializedName("sort_value")
        var sortValue: Int? = null
            get() = field ?: 0

        // status 共有三個，hot, new 或是空字串
        var status: String? = null
            get() = field ?: ""
        // isHot, isNew 由 status 判斷
        var isHot: Boolean? = null
            get() = HOT_STATUS == status;
            set(value) {field = value}

        // Like isHot, this ignores its stored value and compares status case-sensitively: status
        // "new" gives isNew true and isHot false, while "" or "NEW" gives both false.
        var isNew: Boolean? = null
            get() = NEW_STATUS == status
            set(value) {field = value}

        @SerializedName("tab_settings_type")
        var tabSettingsType: Int? = null
            get() = field ?: 0
    }

    companion object {
        private const val HOT_STATUS = "hot"
        private const val NEW_STATUS = "new"
    }
}
