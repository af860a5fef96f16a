/*
 * Holds one coverage list entry parsed from JSON, together with its news items and tags. Getters
 * replace null with defaults, and the three colors fall back to the constants in the companion
 * object.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class CoverageListRespVo {

    var id: Long? = null
        get() = field ?: 0

    @SerializedName("tag_name")
    var tagName: String? = null
        get() = field ?: ""

    /**
     * Colors are kept as plain text, and nothing here checks their format.
     */
    @SerializedName("tag_txtcolor")
    var tagTextColor: String? = null
        get() = field ?: DEFAULT_TAG_TEXT_COLOR

    @SerializedName("tag_bgcolor")
    var tagBgColor: String? = null
        get() = field ?: DEFAULT_TAG_BG_COLOR

    var title: String? = null
        get() = field ?: ""

    @SerializedName("txtcolor")
    var textColor: String? = null
        get() = field ?: DEFAULT_TEXT_COLOR

    var news: List<CoverageNewsRespVo>? = null
        get() = field ?: emptyList()

    /**
     * Shifts the value down by one, so a JSON pos of 1 reads as 0 and 3 reads as 2. A missing pos
     * reads as -1.
     */
    var pos: Int? = null
        get() = field?.minus(1) ?: -1

    var tags: List<TagRespVo>? = null
        get() = field ?: emptyList()

    companion object {

        // 若 textColor 欄位值為空值，文字顏色預設為 #FF0082E6。
        const val DEFAULT_TEXT_COLOR = "#FF0082E6"

        // 若 tagTextColor 欄位值為空值，Tag 標題的顏色預設為白色 (#FFFFFFFF)。
        const val DEFAULT_TAG_TEXT_COLOR = "#FFFFFFFF"

        // 若 tagBgColor 欄位值為空值，Tag 底部的顏色預設為 #FF0082E6。
        const val DEFAULT_TAG_BG_COLOR = "#FF0082E6"

    }

}
