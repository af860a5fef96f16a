/*
 * Turns server menu and realtime codes into a FeatureType and starts the screen for it.
 * fromMenuType, fromMenuTypeOrDefault and fromRealTimeType resolve a code, and select then
 * dispatches a LauncherBean by its featureType to one launch helper. Some targets first ask the
 * current activity, through selectByMainMenuType, to switch to one of its menus, and start a fresh
 * activity only when that returns false. Most helpers copy launcher fields into a Bundle under
 * fixed keys, adding to the caller's Bundle when one is given, and the only state held is the
 * constant TAG.
 */
package net.lantetix.phone.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.lantetix.ETStarCN.R
import net.lantetix.phone.BookmarkActivity
import net.lantetix.phone.MainActivity
import net.lantetix.phone.WebViewActivity
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity
import net.lantetix.phone.mvp.data.bean.LauncherBean
import net.lantetix.phone.mvp.data.bean.toAlbumBean
import net.lantetix.phone.mvp.data.bean.toSingleChannelBean
import net.lantetix.phone.mvp.data.responsevo.CoverageMapper
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.CoverageActivity
import net.lantetix.phone.mvp.view.activity.EventMainActivity
import net.lantetix.phone.mvp.view.activity.SingleChannelActivity
import net.lantetix.phone.mvp.view.activity.VideoNewsActivity
import net.lantetix.phone.widget.bar.MenuNavigator

object FeatureRouter {

    private val TAG = FeatureRouter::class.java.simpleName

    /**
     * Every screen the router can open; UNKNOWN stands for a code no mapping recognises, and
     * select only logs a warning for it.
     */
    enum class FeatureType {
        /**
         * 不可辨識
         */
        UNKNOWN,

        /**
         * 單則新聞頁 (Web)
         */
        NEWS_CONTENT,

        /**
         * 回稿 photolist
         */
        PHOTO_LIST,

        /**
         * 單一新聞看板
         */
        SINGLE_NEWS_CHANNEL,

        /**
         * 單一影音看板
         */
        SINGLE_VIDEO_CHANNEL,

        /**
         * 回稿 直播內容
         */
        LIVE_CONTENT,

        /**
         * 回稿 影音內容
         */
        VIDEO_CONTENT,

        /**
         * 新聞列表
         */
        NEWS_LIST,

        /**
         * 站內頁面
         */
        INSIDE,

        /**
         * 站外頁面
         */
        OUTSIDE,

        /**
         * 書籤
         */
        BOOKMARK,

        /**
         * 設定
         */
        SETTINGS,

        /**
         * 相簿列表
         */
        ALBUM_LIST,

        /**
         * 直播列表
         */
        LIVE_LIST,

        /**
         * 影音列表
         */
        VIDEO_CHANNEL,

        /**
         * TV牆
         */
        TV_WALL,

        /**
         * 簽到板
         */
        SIGNING_BOARD,

        /**
         * 發票
         */
        INVOICE,

        /**
         * 專題
         */
        COVERAGE,

        /**
         * 活動
         */
        NATIVE_EVENT,
        ;

        /**
         * Inverse of resolveMenuType for its thirteen letters, so resolveMenuType(t.menuType)
         * returns t for those types; the seven types without a menu letter, UNKNOWN and the
         * content or channel types, give an empty string, which selectByMainMenuType then passes
         * to the visibility check.
         */
        val menuType: String
            get() {
                return when (this) {
                    ALBUM_LIST -> "i"
                    BOOKMARK -> "g"
                    COVERAGE -> "o"
                    INVOICE -> "n"
                    INSIDE -> "e"
                    LIVE_LIST -> "j"
                    NATIVE_EVENT -> "p"
                    NEWS_LIST -> "a"
                    OUTSIDE -> "f"
                    SETTINGS -> "h"
                    SIGNING_BOARD -> "m"
                    TV_WALL -> "l"
                    VIDEO_CHANNEL -> "k"
                    else -> ""
                }
            }

    }

    /**
     * Plain menu-code lookup with no default; an unlisted code, or an empty one, yields UNKNOWN.
     */
    fun fromMenuType(menuType: String): FeatureType = resolveMenuType(menuType)

    /**
     * 根據型態
     *
     * @param preferVideo 無法辨識或為新聞列表時 - 偏好影音看板
     */
    fun fromMenuTypeOrDefault(menuType: String, preferVideo: Boolean): FeatureType {
        val featureType = resolveMenuType(menuType)
        // The news list code "a" is handled like an unknown code here: "a" with preferVideo true
        // gives SINGLE_VIDEO_CHANNEL and with false SINGLE_NEWS_CHANNEL, while "k" still gives
        // VIDEO_CHANNEL whatever the flag.
        return if (featureType !== FeatureType.UNKNOWN && "a" != menuType) {
            featureType
        } else if (preferVideo) {
            FeatureType.SINGLE_VIDEO_CHANNEL
        } else {
            FeatureType.SINGLE_NEWS_CHANNEL
        }
    }

    fun fromRealTimeType(realTimeType: String): FeatureType {
        // A code without realtime support is UNKNOWN before any mapping is tried.
        if (!EtAppController.isRealtimeSupported(realTimeType, ProviderRegistry.appData)) {
            return FeatureType.UNKNOWN
        }
        // Realtime codes are checked before menu codes, so "a" gives NEWS_CONTENT rather than
        // NEWS_LIST, the shared letters i, j and k give PHOTO_LIST, LIVE_CONTENT and VIDEO_CONTENT
        // instead of the list types, "c" resolves only here, and any other letter, such as "e",
        // goes on to resolveMenuType and gives INSIDE.
        return when (realTimeType) {
            "a", "b" -> FeatureType.NEWS_CONTENT
            "i" -> FeatureType.PHOTO_LIST
            "c" -> FeatureType.SINGLE_NEWS_CHANNEL
            "j" -> FeatureType.LIVE_CONTENT
            "k" -> FeatureType.VIDEO_CONTENT
            else -> resolveMenuType(realTimeType) // fallback to menu type
        }
    }

    /**
     * Accepts null and returns UNKNOWN for it, as for any letter outside a and e to p.
     */
    private fun resolveMenuType(s: String?): FeatureType = when (s) {
        "a" -> FeatureType.NEWS_LIST
        "e" -> FeatureType.INSIDE
        "f" -> FeatureType.OUTSIDE
        "g" -> FeatureType.BOOKMARK
        "h" -> FeatureType.SETTINGS
        "i" -> FeatureType.ALBUM_LIST
        "j" -> FeatureType.LIVE_LIST
        "k" -> FeatureType.VIDEO_CHANNEL
        "l" -> FeatureType.TV_WALL
        "m" -> FeatureType.SIGNING_BOARD
        "n" -> FeatureType.INVOICE
        "o" -> FeatureType.COVERAGE
        "p" -> FeatureType.NATIVE_EVENT
        else -> FeatureType.UNKNOWN
    }

    /**
     * 根據類型，進行相對應位置啟動
     */
    fun select(activity: Activity?, data: Bundle?, launcher: LauncherBean) {
        // Nothing is launched for a missing or finishing activity, so a call made while the screen
        // closes is dropped without a log.
        if (activity == null || activity.isFinishing) {
            return
        }

        Logger.logDebug(TAG, "[select] featureType: ${launcher.featureType}, $launcher")

        // Each FeatureType goes to exactly one launcher; UNKNOWN, the only enum value not listed,
        // reaches the else branch and is only logged.
        when (launcher.featureType) {
        // swipe tabs
            FeatureType.NEWS_LIST,
            FeatureType.ALBUM_LIST,
            FeatureType.SIGNING_BOARD,
            FeatureType.LIVE_LIST,
            FeatureType.VIDEO_CHANNEL,
            FeatureType.TV_WALL,
            FeatureType.INVOICE -> launchMainHome(activity, data, launcher)

        // real time contents
            FeatureType.NEWS_CONTENT -> launchNewsContent(activity, data, launcher)
            FeatureType.LIVE_CONTENT -> launchLiveContent(activity, launcher) // 回稿直播
            FeatureType.VIDEO_CONTENT -> launchVideoContent(activity, launcher) // 回稿影片

        // web page
            FeatureType.INSIDE -> launchInside(activity, data, launcher)
            FeatureType.OUTSIDE -> ActivityLauncher.openBrowser(activity, data, launcher.url)

        // bookmark/settings
            FeatureType.BOOKMARK -> launchBookmark(activity, data, launcher)
            FeatureType.SETTINGS -> launchSettings(activity, data, launcher)

            // Passes position and the launcher converted by toAlbumBean straight to
            // ActivityLauncher, without building a Bundle or using data.
            FeatureType.PHOTO_LIST -> ActivityLauncher.openAlbumFullscreen(activity, launcher.position, launcher.toAlbumBean())

            FeatureType.COVERAGE -> launchCoverage(activity, data, launcher)
            FeatureType.NATIVE_EVENT -> launchNativeEvent(activity, launcher)

            FeatureType.SINGLE_NEWS_CHANNEL -> launchSingleNewsChannel(activity, data, launcher)
            FeatureType.SINGLE_VIDEO_CHANNEL -> launchSingleVideoChannel(activity, launcher)

            else -> Logger.logWarn(TAG, "[select] Unknown FeatureType: ${launcher.featureType}")
        }
    }

    fun selectByFeatureType(activity: Activity?, featureType: FeatureType): Boolean {
        if (activity == null || activity.isFinishing) {
            return false
        }
        // Only switches to a menu inside the current activity, with an empty Bundle; it never
        // starts a new activity, so on false nothing has been opened.
        return selectByMainMenuType(activity, Bundle(), featureType)
    }

    /**
     * 交給實作選單選擇介面的 Activity 處理
     */
    private fun selectByMainMenuType(activity: Activity, data: Bundle, featureType: FeatureType): Boolean {
        // Success needs three things in order: the menu letter is visible in the app data, the
        // activity is a MenuNavigator, and findMenu returns a menu for the letter; the first
        // failure logs a warning and returns false, which callers use to start their own activity.
        val menuType = featureType.menuType
        if (!EtAppController.isVisibleMenu(menuType, ProviderRegistry.appData)) {
            Logger.logWarn(TAG, "[selectByMainMenuType] Unknown menu type: $menuType")
            return false
        }

        // no implement IListMenuSelector
        if (activity !is MenuNavigator) {
            Logger.logWarn(TAG, "[selectByMainMenuType] no implement IListMenuSelector: $activity")
            return false
        }

        // findMenu receives the Bundle built by the caller, so the keys put there by
        // launchMainHome and the other launchers are handed to it.
        val menu = activity.findMenu(menuType, data, true)
        if (menu == null) {
            Logger.logWarn(TAG, "[selectByMainMenuType] no available menu select, type: $menuType")
            return false
        }

        Logger.logDebug(TAG, "[selectByMainMenuType] selected menu: $menu")
        return true
    }

    private fun launchMainHome(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        // News, album and signing-board lists also get the address and title, while the other tab
        // types get only m1_type; when data is given these keys are written into the caller's
        // Bundle, replacing any existing values.
        val bundle = when (launcher.featureType) {
            FeatureType.NEWS_LIST,
            FeatureType.ALBUM_LIST,
            FeatureType.SIGNING_BOARD -> {
                (data ?: Bundle(3)).apply {
                    putString("m1_type", launcher.type)
                    putString("net.lantetix.ETStarCN.Url", launcher.url)
                    putString("title", launcher.title)
                }
            }
            else -> {
                (data ?: Bundle(1)).apply {
                    putString("m1_type", launcher.type)
                }
            }
        }

        // try to launch in activities first, fallback to launch MainActivity instead
        if (!selectByMainMenuType(activity, bundle, launcher.featureType)) {
            // CLEAR_TOP brings an existing MainActivity to the front and finishes the activities
            // above it, and the Bundle travels nested under the ToHomeData extra rather than as
            // top-level extras.
            Intent(activity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("net.lantetix.ETStarCN.ToHomeData", bundle)
                activity.startActivity(this)
            }
        }
    }

    private fun launchNewsContent(activity: Activity, data: Bundle?, launcher: LauncherBean) {

        // Seven keys are added to data or a new Bundle; kind and nested_scroll are fixed values,
        // while ga_type comes from a string resource rather than from the launcher.
        val bundle = (data ?: Bundle(7)).apply {
            putString("net.lantetix.ETStarCN.Url", launcher.url)
            putString("title", launcher.title)
            putString("m1_json", launcher.label)
            putString("ga_type", activity.getString(R.string.ga_action_latest_news))
            putShort("kind", 1.toShort())
            putLong("net.lantetix.ETStarCN.Id", launcher.id)
            putBoolean("nested_scroll", true)
        }

        val intent = Intent(activity, WebViewActivity::class.java).apply {
            putExtras(bundle)
            // The launcher's visible, enabled and clickable become the three voice flags.
            // Coverage and single news channel use the same mapping.
            putExtra("net.lantetix.ETStarCN.SupportVoicePlayer", launcher.visible)
            putExtra("net.lantetix.ETStarCN.DisplayVoiceMode", launcher.enabled)
            putExtra("net.lantetix.ETStarCN.DisplayVoiceEntry", launcher.clickable)
        }
        // The result comes back to the calling activity's onActivityResult with request code 4097,
        // which launchInside and launchBookmark share.
        activity.startActivityForResult(intent, 4097)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun launchInside(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        // Same WebViewActivity target as news content, but ga_type and ga_link_event come from the
        // launcher's name and subtitle, and the footer is hidden.
        val bundle = data ?: Bundle(6)
        bundle.putString("net.lantetix.ETStarCN.Url", launcher.url)
        bundle.putString("title", launcher.title)
        bundle.putString("m1_json", launcher.label)
        bundle.putString("ga_type", launcher.name)
        bundle.putString("ga_link_event", launcher.subtitle)
        bundle.putBoolean("key_hide_footer", true)

        val intent = Intent(activity, WebViewActivity::class.java)
        // This flag is set before the Bundle is merged, so a data Bundle carrying the same key
        // overrides it.
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 4097)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun launchBookmark(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        // Bookmark and settings pass their title under m1_title, unlike the title key used by the
        // web launchers.
        val bundle = (data ?: Bundle(2)).apply {
            putString("m1_title", launcher.title)
            putString("m1_json", launcher.label)
        }

        // try to launch in activities first, fallback to launch BookmarkActivity instead
        if (!selectByMainMenuType(activity, bundle, launcher.featureType)) {
            val intent = Intent(activity, BookmarkActivity::class.java)
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 4097)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private fun launchSettings(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        val bundle = (data ?: Bundle(1)).apply {
            putString("m1_title", launcher.title)
        }

        // try to launch in activities first, fallback to launch GenericSettingsActivity instead
        if (!selectByMainMenuType(activity, bundle, launcher.featureType)) {
            // Started with startActivity, so unlike the bookmark fallback no result comes back to
            // the caller.
            Intent(activity, GenericSettingsActivity::class.java).apply {
                putExtras(bundle)
                activity.startActivity(this)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    } // EOF launchSettings

    private fun launchCoverage(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        // Only id and title are copied into a bare response object before CoverageMapper turns it
        // into the bean the intent builder takes.
        val coverageBean = CoverageRespVo().apply {
            id = launcher.id
            title = launcher.title
        }.run { CoverageMapper.toBean(this) }

        val builder = CoverageActivity.CoverageIntentBuilder.create(coverageBean)
                .withUrl(launcher.url)
                .withLaunchType(launcher.position)
                .withM1Title(launcher.title)
                .build()

        // Extras are merged in order, data first, then the builder's Bundle, then the voice flags,
        // so for a shared key the later value wins and the caller's Bundle cannot override the
        // builder.
        Intent(activity, CoverageActivity::class.java).also {
            if (null != data) {
                it.putExtras(data)
            }
            it.putExtras(builder)
            it.putExtra("net.lantetix.ETStarCN.SupportVoicePlayer", launcher.visible)
            it.putExtra("net.lantetix.ETStarCN.DisplayVoiceMode", launcher.enabled)
            it.putExtra("net.lantetix.ETStarCN.DisplayVoiceEntry", launcher.clickable)
        }.run { activity.startActivity(this) }
    } // EOF launchCoverage

    private fun launchNativeEvent(activity: Activity, launcher: LauncherBean) {
        // This Bundle carries only the address and is never passed to the fallback activity; the
        // event screen instead gets an id parsed from the same address.
        Bundle(1).apply {
            putString("net.lantetix.ETStarCN.Url", launcher.url)
        }.run {
            // select by FeatureType first.
            if (!selectByMainMenuType(activity, this, launcher.featureType)) {
                // The address must be a plain decimal id: "1234" gives 1234, while "event/1234"
                // fails, logs a warning and falls back to 0.
                val eventId = try {
                    java.lang.Long.parseLong(launcher.url)
                } catch (e: NumberFormatException) {
                    Logger.logWarn(TAG, "[launchNativeEvent] Event id parse failed. ", e.message)
                    0L
                }

                val intent = EventMainActivity.EventIntentBuilder.create(eventId)
                        .setLaunchType(launcher.position)
                        .getBundle()
                Intent(activity, EventMainActivity::class.java).apply {
                    putExtras(intent)
                }.run {
                    activity.startActivity(this)
                }

            }
        }
    } // EOF launchNativeEvent

    private fun launchSingleNewsChannel(activity: Activity, data: Bundle?, launcher: LauncherBean) {
        // Channel settings come from the launcher through toSingleChannelBean, and its description
        // and tag become the first and second titles.
        val channel = launcher.toSingleChannelBean()
        val builder = SingleChannelActivity.Builder.fromBean(channel)
                .setM1Title(launcher.description)
                .setM2Title(launcher.tag)
                .setM1Json(launcher.label)
                .setLaunchType(launcher.position)
                .build()

        // Same merge order as in launchCoverage, so the builder's keys override those from data.
        Intent(activity, SingleChannelActivity::class.java).also {
            if (null != data) {
                it.putExtras(data)
            }
            it.putExtras(builder)
            it.putExtra("net.lantetix.ETStarCN.SupportVoicePlayer", launcher.visible)
            it.putExtra("net.lantetix.ETStarCN.DisplayVoiceMode", launcher.enabled)
            it.putExtra("net.lantetix.ETStarCN.DisplayVoiceEntry", launcher.clickable)
        }.run { activity.startActivity(this) }
    } // EOF launchSingleNewsChannel

    private fun launchSingleVideoChannel(activity: Activity, launcher: LauncherBean) {
        val channel = launcher.toSingleChannelBean()
        // Unlike the news channel, no label or voice flags are set, and no caller Bundle is
        // merged, since this method has no data parameter.
        val builder = VideoNewsActivity.Args.create(channel)
                .setM1Title(launcher.description)
                .setM2Title(launcher.tag)
                .setLaunchType(launcher.position)
                .build()

        Intent(activity, VideoNewsActivity::class.java).also {
            it.putExtras(builder)
        }.run { activity.startActivity(this) }
    } // EOF launchSingleVideoChannel

    // 回稿直播

    private fun launchLiveContent(activity: Activity, launcher: LauncherBean) =
        ActivityLauncher.startLiveStreaming(activity,
                2,
                launcher.id,
                launcher.image,
                null,
                true,
                false)

    // 回稿影片

    private fun launchVideoContent(activity: Activity, launcher: LauncherBean) =
        ActivityLauncher.openVideoPlayer(activity, 2, launcher.id)
}// end of class
