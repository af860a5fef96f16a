package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Menu VO
 */
class MenuRespVo : BaseRespVo() {

    /**
     * Unique id of the menu.
     */
    var id: Long? = null
        get() = field ?: 0

    /**
     * Type of menu.
     */
    var type: String? = null
        get() = field ?: ""

    /**
     * Menu title
     */
    var title: String? = null
        get() = field ?: ""

    /**
     * Whether the menu is focused
     */
    @SerializedName("focus")
    var isFocus: Boolean? = null
        get() = field ?: false

    /**
     * Selected state URL for icon
     */
    @SerializedName("logo1")
    var menuUrlSelected: String? = null
        get() = field ?: ""

    /**
     * Normal state URL for icon
     */
    @SerializedName("logo2")
    var menuUrlRest: String? = null
        get() = field ?: ""

    /**
     * URL for menu view
     */
    @SerializedName("json")
    var subMenuUrl: String? = null
        get() = field ?: ""

    /**
     * Distinct from subMenuUrl ("json") and webUrl ("web_url"). Reads as an empty string when
     * absent.
     */
    var url: String? = null
        get() = field ?: ""

    /**
     * Whether the menu is displayed
     */
    @SerializedName("display")
    var isMenuShow: Boolean? = null
        get() = field ?: false

    /**
     * Custom Menu Url
     */
    @SerializedName("web_url")
    var webUrl: String? = null
        get() = field ?: ""

    /**
     * The shortcut fields below read as an empty string or 0 when the JSON lacks them.
     */
    @SerializedName("shortcut_title")
    var shortcutTitle: String? = null
        get() = field ?: ""

    /**
     * Absent shortcut_sort reads as 0, indistinguishable from an entry sent with 0.
     */
    @SerializedName("shortcut_sort")
    var shortcutSort: Int? = null
        get() = field ?: 0

    /**
     * Color kept as the raw JSON string. An absent value reads as an empty string.
     */
    @SerializedName("shortcut_bgcolor1")
    var shortcutBgColor1: String? = null
        get() = field ?: ""

    @SerializedName("shortcut_bgcolor2")
    var shortcutBgColor2: String? = null
        get() = field ?: ""

    /**
     * Raw string as well. Empty when absent.
     */
    @SerializedName("shortcut_font_color")
    var shortcutFontColor: String? = null
        get() = field ?: ""

}
