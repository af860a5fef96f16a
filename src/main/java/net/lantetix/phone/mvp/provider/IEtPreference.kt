package net.lantetix.phone.mvp.provider

/**
 * Typed views over the stored preferences. Each view also exposes its raw key-value store through
 * PreferenceSource.
 */
interface IEtPreference {

    fun getStringResPreference(): StringResPreference

    fun getVideoPreference(): PreferenceSource

    fun getAppPreference(): AppPreference

    fun getAdPreference(): PreferenceSource

    fun getAdCoverPreference(): PreferenceSource

    fun getEventPreference(): PreferenceSource

    fun getStatePreference(): StatePreference

    fun getMemberPreference(): MemberPreference

    fun getPagePreference(): PagePreference

    fun getDmpPreference(): VideoPreference

    fun getDevelopPreference(): DevelopPreference

    /**
     * Raw key-value access. getString can return null even though the default it takes is
     * non-null.
     */
    interface Preference {

        fun getInt(key: String, defValue: Int): Int

        fun putInt(key: String, value: Int)

        fun getLong(key: String, defValue: Long): Long

        fun putLong(key: String, value: Long)

        fun getString(key: String, defValue: String): String?

        fun putString(key: String, value: String)

        fun getBoolean(key: String, defValue: Boolean): Boolean

        fun putBoolean(key: String, isTrue: Boolean)

        /**
         * Removing a key that is not present leaves the store unchanged.
         */
        fun remove(key: String)

        fun clear()

        /**
         * Null means the entries could not be read, which is different from an empty map.
         */
        fun getAll(): Map<String, *>?
    }

    /**
     * Gives direct key access to the underlying store; clearMember uses this to delete member keys
     * one by one.
     */
    interface PreferenceSource {

        fun getPreference(): Preference
    }

    interface StatePreference : PreferenceSource {

        fun isEnabled(): Boolean

        fun setEnabled(value: Boolean)

        fun getCount(): Int

        fun setCount(value: Int)

        fun getLastTime(): Long

        fun setLastTime(value: Long)
    }

    interface PagePreference : PreferenceSource {

        fun getPageId(): String

        fun setPageId(key: String)
    }

    interface AppPreference : PreferenceSource {

        fun isBetaEnabled(): Boolean
        fun isAdsEnabled(): Boolean
        fun isPushEnabled(): Boolean

        fun isTutorialShown(): Boolean
        fun setShowTutorial(value: Boolean)

        fun isFirstRun(): Boolean
        fun setFirstRun(value: Boolean)

        fun isFirstRunDone(): Boolean
        fun setFirstRunDone(value: Boolean)

        fun getInstallTime(): Long
        fun setInstallTime(value: Long)

        fun getLastAdId(): String
        fun setLastAdId(value: String)
        fun getLastAdTime(): Long
        fun setLastAdTime(value: Long)

        fun isVideoAutoPlay(): Boolean
        fun isCacheValid(): Boolean

        fun isSyncEnabled(): Boolean
        fun getLastSyncTime(): Long
        fun setLastSyncTime(value: Long)

        fun getSyncKey(): String
        fun setSyncKey(value: String)
        fun getSyncTime(): Long
        fun setSyncTime(value: Long)

        fun isReady(): Boolean
        fun isLoaded(): Boolean
        fun isCurrent(): Boolean

        fun isSessionActive(): Boolean

        fun isNotificationOn(): Boolean

        fun isDarkMode(): Boolean
        fun setDarkMode(value: Boolean)
        fun isVibrateOn(): Boolean
        fun isSoundOn(): Boolean

        fun getLanguage(): String
        fun setLanguage(value: String)

        fun getRegion(): String
        fun setRegion(value: String)

        fun getTheme(): String
        fun setTheme(value: String)

        fun getFontSize(): Int
        fun setFontSize(value: Int)

        fun getCountryCode(): String

        fun isDataSaving(): Boolean
        fun getCountFor(key: Long): Int
        fun setCountFor(key: Long, value: Int)
        fun getColumnCount(): Int
        fun getCacheSize(): Int

        fun getAccountName(): String

        fun isHiddenAccount(): Boolean
        fun getAccountToken(): String?
        fun isLoggedIn(): Boolean
        fun isPhoneVerified(): Boolean
        fun getNickname(): String
        fun getEmail(): String
        fun getAvatarUrl(): String

        fun getVersionCode(): Int
        fun setVersionCode(value: Int)

        fun getDeviceId(): String

        fun isRegistered(): Boolean
        fun isNotified(): Boolean

        fun isCacheEnabled(): Boolean
        fun isAnimationOn(): Boolean
        fun isMuted(): Boolean
        fun isCompactMode(): Boolean

        fun setRegistered(value: Boolean)

        fun setAccountName(value: String)
        fun setAccountToken(value: String)
        fun setNickname(value: String)
        fun setEmail(value: String)
        fun setAvatarUrl(value: String)
        fun setHiddenAccount(hiddenAccountId: Boolean)

        fun setColumnCount(value: Int)
        fun setCacheSize(value: Int)

        fun setNotified(value: Boolean)
        fun setSyncEnabled(value: Boolean)
        fun setDataSaving(value: Boolean)
        fun setSoundOn(value: Boolean)
        fun setVibrateOn(value: Boolean)
        fun setAdsEnabled(value: Boolean)

        fun setPushEnabled(value: Boolean)

        fun setRegionCode(regionSound: String)

        fun setCountryCode(countryCode: String)

        fun setDeviceId(value: String)
        fun setNotificationOn(value: Boolean)

        fun setVideoAutoPlay(value: Boolean)

        fun setBetaEnabled(value: Boolean)
    }

    interface VideoPreference : PreferenceSource {

        fun getVideoId(): Long
        fun setVideoId(value: Long)

        fun getVideoTitle(): String
        fun setVideoTitle(value: String)

        fun getVideoUrl(): String
        fun setVideoUrl(value: String)

        fun getCategoryId(): Long
        fun setCategoryId(value: Long)

    }

    interface StringResPreference : PreferenceSource {

        fun getStringRes(resId: Long): String?

        fun setStringRes(resId: Long, value: String)

        fun getString(resId: Long): String?

        fun setString(resId: Long, value: String)
    }

    /**
     * Once clearMember has removed the keys, getters fall back to whatever defaults the
     * implementation uses.
     */
    interface MemberPreference : PreferenceSource {
        fun getUserId(): String
        fun getAccount(): String
        fun getAccountToken(): String
        fun getVersion(): Int

        fun setUserId(value: String)
        fun setAccount(value: String)
        fun setAccountToken(token: String)
        fun setVersion(value: Int)

        fun getHiddenAccount(): String
        fun setHiddenAccount(id: String)
    }

    interface DevelopPreference : PreferenceSource {

        fun getDevelopKey(): String?
    }

    companion object {

        /**
         * clearMember deletes exactly these keys. Member data an implementation stores under any
         * other key would survive logout.
         */
        internal const val KEY_MEMBER_ID = "member_id"
        internal const val KEY_MEMBER_ACCOUNT = "member_account"
        internal const val KEY_MEMBER_TOKEN = "member_access_token"
        internal const val KEY_MEMBER_VERSION = "member_version"
        internal const val KEY_MEMBER_HIDDEN_ACCOUNT_ID = "member_hidden_account_id"
    }
}
