/*
 * Carries one settings row: login profile data, title and subtitle, a switch preference key with
 * its default, item and group type, and a new-hint flag, all behind null-safe getters.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.SettingItemBean

class SettingItemRespVo {

    var isLogin: Boolean? = null
        get() = field ?: false
    var nickname: String? = null
        get() = field ?: ""
    var avatarUrl: String? = null
        get() = field ?: ""

    /**
     * Unlike the other flags, an unset itemEnabled reads as true, so a row counts as enabled
     * unless it is set to false.
     */
    var itemEnabled: Boolean? = null
        get() = field ?: true

    var titleResId: Int? = null
        get() = field ?: Integer.MIN_VALUE

    var subtitle: String? = null
        get() = field ?: ""

    var settingIndex: Int? = null
        get() = field ?: 0

    var switchPrefKey: String? = null
        get() = field ?: ""

    var switchPrefDefValue: Boolean? = null
        get() = field ?: false

    var itemType: Int? = null
        get() = field ?: 0

    /**
     * An unset group falls into SettingItemBean.GroupType.OTHERS.
     */
    var groupType: SettingItemBean.GroupType? = null
        get() = field ?: SettingItemBean.GroupType.OTHERS

    var displayNewHint: Boolean? = null
        get() = field ?: false
}
