/*
 * Models one row of the settings list: its display data, its group, an optional switch preference
 * key and default, a "new" hint flag, a settings index, and the login state, avatar and nickname.
 * The row's identifier is fixed from titleResId at construction, so it stays the same even if
 * titleResId is later reassigned. The switch and hint fields can only be changed in pairs through
 * updateSwitchPref and updateSetting. equals and hashCode cover every stored property, so two rows
 * with the same identifier but different content compare unequal.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 設定頁面的項目 Bean
 */
class SettingItemBean(
        itemType: Int,
        titleResId: Int,
        subtitle: String,
        itemEnabled: Boolean,
        groupType: GroupType,
        switchPrefKey: String,
        switchPrefDefValue: Boolean,
        displayNewHint: Boolean,
        settingIndex: Int,

        var isLogin: Boolean,
        var avatarUrl: String?,
        var nickname:String?

) : ListDiffModel.Identifiable {

    /**
     * 以建立時的標題資源 id 作為識別碼
     */
    override val identifier: Long = titleResId.toLong()

    /**
     * 項目的類型
     */
    var itemType: Int = itemType

    /**
     * 項目的標題
     */
    var titleResId: Int = titleResId

    /**
     * 項目的內容文字
     */
    var subtitle: String = subtitle

    /**
     * 項目是否啟用
     */
    var itemEnabled: Boolean = itemEnabled

    /**
     * 項目的分群類別
     */
    var groupType: GroupType = groupType

    /**
     * 設定開關
     */
    var switchPrefKey: String = switchPrefKey
        /**
         * Private setter: outside this class the key changes only through updateSwitchPref, always
         * together with its default value.
         */
        private set

    /**
     * 設定開關的預設值
     */
    var switchPrefDefValue: Boolean = switchPrefDefValue
        private set

    /**
     * 是否顯示「N」提示訊息
     */
    var displayNewHint: Boolean = displayNewHint
        /**
         * Changed only through updateSetting, together with settingIndex.
         */
        private set

    /**
     * 設定項目的 index
     */
    var settingIndex: Int = settingIndex
        private set


    /**
     * 分群類別
     *
     * - MEMBER: 會員相關
     * - PUSH: 推播通知相關
     * - OTHERS: 其他
     */
    enum class GroupType {
        MEMBER, PUSH, OTHERS
    }

    /**
     * 更新開關設定
     */
    fun updateSwitchPref(key: String, defValue: Boolean) {
        // Key and default are assigned together so a row never pairs a new key with the previous
        // key's default.
        this.switchPrefKey = key
        this.switchPrefDefValue = defValue
    }

    /**
     * 用來更新一般設定項目
     */
    fun updateSetting(settingIndex: Int, displayNewHint: Boolean) {
        this.settingIndex = settingIndex
        this.displayNewHint = displayNewHint
    }

    // ------------------------------------------Overridden methods------------------------------------------

    override fun equals(other: Any?): Boolean {
        // Compares all twelve mutable properties, including the nullable avatarUrl and nickname;
        // identifier is not compared on its own.
        return when {
            this === other -> true

            other !is SettingItemBean -> false

            itemType != other.itemType
                    || titleResId != other.titleResId
                    || subtitle != other.subtitle
                    || itemEnabled != other.itemEnabled
                    || groupType != other.groupType
                    || switchPrefKey != other.switchPrefKey
                    || switchPrefDefValue != other.switchPrefDefValue
                    || displayNewHint != other.displayNewHint
                    || settingIndex != other.settingIndex
                    || isLogin!=other.isLogin
                    || avatarUrl!=other.avatarUrl
                    || nickname!=other.nickname
            -> false

            else -> true
        }
    }

    /**
     * Mixes the same properties as equals with the usual 31 multiplier, so equal rows hash
     * equally; booleans count as 1 or 0 and null strings as 0. For example, itemType 1 and
     * titleResId 2 give 31 × 1 + 2 = 33 after the first two steps.
     */
    override fun hashCode(): Int {
        var result = itemType
        result = 31 * result + titleResId
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + (if (itemEnabled) 1 else 0)
        result = 31 * result + groupType.hashCode()
        result = 31 * result + switchPrefKey.hashCode()
        result = 31 * result + (if (switchPrefDefValue) 1 else 0)
        result = 31 * result + (if (displayNewHint) 1 else 0)
        result = 31 * result + settingIndex
        result = 31 * result + (if (isLogin) 1 else 0)
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (nickname?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property that equals compares, so log output shows why two rows differ.
     */
    override fun toString(): String {
        return "SettingItemBean(itemType=$itemType, titleResId=$titleResId, subtitle=$subtitle, " +
                "itemEnabled=$itemEnabled, groupType=$groupType, switchPrefKey=$switchPrefKey, " +
                "switchPrefDefValue=$switchPrefDefValue, displayNewHint=$displayNewHint, settingIndex" +
                "=$settingIndex, isLogin=$isLogin, avatarUrl=$avatarUrl, nickname=$nickname)"
    }
}
