/*
 * Defines a typed preference layer. IEtPreference hands out one view per store, and each view is a
 * PreferenceSource that also exposes its raw key/value Preference. Typed interfaces carry named
 * getters and setters, while stores typed only as PreferenceSource are read and written by key.
 * MemberProviderImpl saves a member through MemberPreference setters but clears one through the
 * raw Preference with the companion keys, so both paths must name the same entries.
 */
package net.lantetix.phone.mvp.provider

/**
 * ProviderRegistry.preference holds the single instance, a PrefsProvider built from the
 * application context. Of the eleven getters, four return plain PreferenceSource: the ad, video
 * and both tab-settings stores. Callers of those four must use getPreference() with their own
 * keys.
 */
interface IEtPreference {

    fun getEventPreference(): EventPreference

    fun getTabSettingsDisplayedPreference(): PreferenceSource

    fun getAppPreference(): AppPreference

    fun getAdPreference(): PreferenceSource

    fun getVideoPreference(): PreferenceSource

    fun getTabSettingsHidePreference(): PreferenceSource

    fun getAdCoverPreference(): StatePreference

    fun getMemberPreference(): MemberPreference

    fun getCloudMessagePreference(): CloudMessagePreference

    fun getBeaconPreference(): BeaconPreference

    fun getDevelopPreference(): DevelopPreference

    /**
     * Raw store contract. PreferenceImpl backs it with one SharedPreferences file: reads return
     * defValue when the key is absent, and each put, remove or clear is its own apply() edit, so a
     * run of puts is not one atomic write.
     */
    interface Preference {

        fun getInt(key: String, defValue: Int): Int

        fun putInt(key: String, value: Int)

        fun getLong(key: String, defValue: Long): Long

        fun putLong(key: String, value: Long)

        /**
         * Nullable even though defValue is not, so callers still have to handle null.
         */
        fun getString(key: String, defValue: String): String?

        fun putString(key: String, value: String)

        fun getBoolean(key: String, defValue: Boolean): Boolean

        fun putBoolean(key: String, isTrue: Boolean)

        /**
         * Removing a key that is not stored is a no-op in PreferenceImpl, so a second remove
         * changes nothing.
         */
        fun remove(key: String)

        fun clear()

        /**
         * PreferenceImpl returns null when reading the store throws NullPointerException, so check
         * for null before iterating.
         */
        fun getAll(): Map<String, *>?
    }

    /**
     * Gives access to the raw store behind any typed view; MemberProviderImpl.clearMember uses it
     * to delete member keys directly.
     */
    interface PreferenceSource {

        fun getPreference(): Preference
    }

    /**
     * getAdCoverPreference is the only getter typed as StatePreference.
     */
    interface StatePreference : PreferenceSource {

        fun isLaunchAdShown(): Boolean

        fun setLaunchAdShown(value: Boolean)

        fun getNewsPageAdCount(): Int

        fun setNewsPageAdCount(value: Int)

        fun getAppPausedTime(): Long

        fun setAppPausedTime(value: Long)
    }

    /**
     * getCmToken is non-null, so an unset token appears as whatever default the implementation
     * returns, not as null.
     */
    interface CloudMessagePreference : PreferenceSource {

        fun getCmToken(): String

        fun setCmToken(token: String)
    }

    /**
     * Mostly get/set pairs for flags, counters and cached strings.
     * MemberProviderImpl.refreshPushInfo reads isPushNotification() as the enabled flag it passes
     * along with the push token.
     */
    interface AppPreference : PreferenceSource {

        fun isDisplayLargeNewsMode(): Boolean
        fun isShowcaseViewNewsGesture(): Boolean
        fun isShowcaseViewAddVideoChannel(): Boolean

        fun isShowcaseViewPagePushChannel(): Boolean
        fun setDisplayLargeNewsMode(value: Boolean)

        fun isDanmakuSwitchOn(): Boolean
        fun setContentRatingRemind(value: Boolean)

        fun isVideoPlayerSoundEffectOn(): Boolean
        fun setAppWeatherPermissionLocationShown(value: Boolean)

        fun getAppWeatherPvTimestamp(): Long
        fun setPrerollLiveAdLastConsumeId(value: Long)

        fun getFavoriteChsFinishedIds(): String
        fun setLaunchBgCache(value: String)
        fun getPrerollVideoAdLastConsumeId(): Long
        fun setAppWeatherLastDayPeriod(value: Long)

        fun isShowcaseViewTvWallClick(): Boolean
        fun isPushNotification(): Boolean

        fun isAppWeatherPermissionLocationShown(): Boolean
        fun getAppWeatherLastDayPeriod(): Long
        fun setPrerollVideoAdLastConsumeId(value: Long)

        fun getAppWeatherUserSelectedCity(): String
        fun setEncryptCookieIdentifier(value: String)
        fun getPrerollLiveAdLastConsumeId(): Long
        fun setAppWeatherPvTimestamp(value: Long)

        fun isPushUiNotification(): Boolean
        fun isPushLight(): Boolean
        fun isHighlightVideoChannel(): Boolean

        fun isPushSound(): Boolean

        fun isShowcaseViewTvWallClickChat(): Boolean

        fun isBobutingSoundEffectOn(): Boolean
        fun setPushSound(value: Boolean)
        fun isVideoPlayerShouldShowNetworkWarning(): Boolean
        fun isFirstOpenApp(): Boolean

        fun getSearchHistory(): String
        fun setPushChannelSwitch(value: String)

        fun getApiList(): String
        fun setPushChannel(value: String)

        fun getPreviousNotificationData(): String
        fun setLaunchFgCache(value: String)

        fun getFontSizeScale(): Int
        fun setRenewPref(value: Int)

        fun getCountryCode(): String

        fun isVideoNewsPlayerSoundEffectOn(): Boolean
        /**
         * There is no increment method, so a caller must read the count for a key, add to it and
         * write it back with setCountFor.
         */
        fun getCountFor(key: Long): Int
        fun setCountFor(key: Long, value: Int)
        fun getPrerollLiveAdPlayCount(): Int
        fun getPrerollVideoAdPlayCount(): Int

        fun getPushChannel(): String

        fun isContentRatingRemind(): Boolean
        /**
         * Unlike getPushChannel, this getter is nullable.
         */
        fun getPushChannelSwitch(): String?
        fun isContentMobileLoading(): Boolean
        fun isEnableJdevApiList(): Boolean
        fun getLaunchBgCache(): String
        fun getLaunchFgCache(): String
        fun getEncryptCookieIdentifier(): String

        fun getRenewPref(): Int
        fun setFontSizeScale(value: Int)

        fun getAppConfig(): String

        fun isPushVibration(): Boolean
        fun isContentChinaFilter(): Boolean

        fun isShowcaseViewListButton(): Boolean
        fun isShowcaseViewListButtonFav(): Boolean
        fun isShowcaseViewListGesture(): Boolean
        fun isShowcaseViewListLayout(): Boolean

        fun setVideoPlayerShouldShowNetworkWarning(value: Boolean)

        fun setSearchHistory(value: String)
        fun setFavoriteChsFinishedIds(value: String)
        fun setAppWeatherUserSelectedCity(value: String)
        fun setNotificationQueue(value: String)
        fun setAppLastCity(value: String)
        fun setFirstOpenApp(hiddenAccountId: Boolean)

        fun setPrerollVideoAdPlayCount(value: Int)
        fun setPrerollLiveAdPlayCount(value: Int)

        fun setContentChinaFilter(value: Boolean)
        fun setPushVibration(value: Boolean)
        fun setShowcaseViewPagePushChannel(value: Boolean)
        fun setBobutingSoundEffectOn(value: Boolean)
        fun setVideoPlayerSoundEffectOn(value: Boolean)
        fun setPushNotification(value: Boolean)

        fun setPushUiNotification(value: Boolean)

        fun setApiList(regionSound: String)

        fun setAppConfig(countryCode: String)

        fun setPreviousNotificationData(value: String)
        fun setVideoNewsPlayerSoundEffectOn(value: Boolean)

        fun setPushLight(value: Boolean)

        fun setDanmakuSwitchOn(value: Boolean)
    }

    /**
     * Long ids and string values, each with its own getter and setter; all getters are non-null.
     */
    interface BeaconPreference : PreferenceSource {

        fun getScanningId(): Long
        fun setScanningId(value: Long)

        fun getCampaignInfo(): String
        fun setCampaignInfo(value: String)

        fun getRecord(): String
        fun setRecord(value: String)

        fun getReservedCampaignId(): Long
        fun setReservedCampaignId(value: Long)

    }

    /**
     * Values are kept per Long id, and both getters are nullable, so callers must handle an id
     * with nothing stored.
     */
    interface EventPreference : PreferenceSource {

        fun getFollowedParticipants(id: Long): String?

        fun setFollowedParticipants(id: Long, participants: String)

        fun getVoteHistory(id: Long): String?

        fun setVoteHistory(id: Long, voteHistory: String)
    }

    /**
     * Once clearMember has removed the keys, getters fall back to whatever defaults the
     * implementation uses.
     */
    interface MemberPreference : PreferenceSource {
        /**
         * All five getters are non-null. MemberProviderImpl.createFixedBean reads every one of
         * them to rebuild its cached bean, so after clearMember that bean is built from these
         * defaults.
         */
        fun getUserId(): String
        fun getAccount(): String
        fun getAccountToken(): String
        fun getVersion(): Int

        /**
         * Each setter is a separate write. MemberProviderImpl.saveMember calls all five and only
         * then drops its cached bean.
         */
        fun setUserId(value: String)
        fun setAccount(value: String)
        fun setAccountToken(token: String)
        fun setVersion(value: Int)

        fun getHiddenAccount(): String
        fun setHiddenAccount(id: String)
    }

    /**
     * Nullable, so callers must handle absent quick-login data.
     */
    interface DevelopPreference : PreferenceSource {

        fun getQuickLoginData(): String?
    }

    /**
     * MemberProviderImpl.clearMember removes exactly these five keys, so a member value stored
     * under any other key survives a logout. internal keeps them visible only inside this module.
     */
    companion object {

        internal const val KEY_MEMBER_ID = "member_id"
        internal const val KEY_MEMBER_ACCOUNT = "member_account"
        internal const val KEY_MEMBER_TOKEN = "member_access_token"
        internal const val KEY_MEMBER_VERSION = "member_version"
        internal const val KEY_MEMBER_HIDDEN_ACCOUNT_ID = "member_hidden_account_id"
    }
}
