/*
 * Answers per-type feature questions from a fixed table keyed by one-letter type strings,
 * combining a table flag with whether the needed API URL is configured. It also exposes
 * build-variant constants, each picking a branch with when over a fixed literal, so they resolve
 * to the etstarcn branch, and newsMenuId also to its online id. Every table and constant is lazy
 * and built once on first read.
 */
package net.lantetix.phone.util

import net.lantetix.ETStarCN.R
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtStringRes

/**
 * App configuration manager.
 */

object EtAppController {
    /**
     * A null type, or a type missing from the table, yields false; because of &&, the API check
     * runs only when the table flag is true.
     */
    fun isVisibleMenu(type: String?, appData: ApiConfigProvider): Boolean =
        type?.let { supportedTypes.map[type]?.menu == true && isApiConfigured(type, appData) } ?: false

    fun isPushSupported(type: String?, appData: ApiConfigProvider): Boolean =
        type?.let { supportedTypes.map[type]?.push == true && isApiConfigured(type, appData) } ?: false

    fun isRealtimeSupported(type: String?, appData: ApiConfigProvider): Boolean =
        type?.let { supportedTypes.map[type]?.realtime == true && isApiConfigured(type, appData) } ?: false

    /**
     * Unlike the three checks above, this reads only the table and never looks at the configured
     * API URLs.
     */
    fun isShortcutVisible(type: String?): Boolean =
        type?.let { supportedTypes.map[type]?.shortcutVisible == true } ?: false

    /**
     * True only when scheme equals one of the three scheme string resources; the resources are
     * looked up again on every call.
     */
    fun isEtScheme(stringRes: IEtStringRes, scheme: String?): Boolean =
        stringRes.getString(R.string.et_scheme_lantetix) == scheme ||
            stringRes.getString(R.string.et_scheme_etstar) == scheme ||
            stringRes.getString(R.string.et_scheme_etstarcn) == scheme

    /**
     * Only types l and n depend on a URL; a blank URL, empty or whitespace only, makes them
     * unconfigured, and every other type counts as configured.
     */
    private fun isApiConfigured(type: String, appData: ApiConfigProvider): Boolean = when (type) {
        "l" -> !appData.getApiUrl(AccountUtils.ApiEndpoint.FR_BOBUTING_007).isBlank()
        "n" -> !appData.getApiUrl(AccountUtils.ApiEndpoint.GET_INVOICE_INFO).isBlank()
        else -> true
    }

    /**
     * True when the FR_BOBUTING_003 URL is neither empty nor whitespace only.
     */
    fun hasCampaignApi(appData: ApiConfigProvider): Boolean =
        !appData.getApiUrl(AccountUtils.ApiEndpoint.FR_BOBUTING_003).isBlank()

    /**
     * Read by key through map rather than the named properties, so an unknown type gives null
     * instead of an exception.
     */
    private val supportedTypes: CheckMenuMap<TypeSupport> by lazy {
        CheckMenuMap(
            mapOf(
                "a" to TypeSupport(true, true, true, true),
                "b" to TypeSupport(false, true, true, true),
                "c" to TypeSupport(false, true, true, true),
                "d" to TypeSupport(false, true, true, true),
                "e" to TypeSupport(true, false, true, true),
                "f" to TypeSupport(true, false, true, true),
                "g" to TypeSupport(true, false, false, false),
                "h" to TypeSupport(true, false, false, false),
                "i" to TypeSupport(true, true, true, true),
                "j" to TypeSupport(true, true, true, true),
                "k" to TypeSupport(true, true, true, true),
                "l" to TypeSupport(true, true, true, true),
                "m" to TypeSupport(true, false, true, true),
                "n" to TypeSupport(true, false, true, true),
                "o" to TypeSupport(true, false, true, true),
                "p" to TypeSupport(true, false, true, true)
            )
        )
    }

    /**
     * With the etstarcn set and the online selector, this resolves to 693.
     */
    val newsMenuId: Long by lazy {
        val menuIdSet = when ("etstarcn") {
            "lantetix" -> NewsMenuId(online = 130L, beta = 52L, uat = 20L)
            "etstar" -> NewsMenuId(online = 156L, beta = 79L, uat = 28L)
            "etstarcn" -> NewsMenuId(online = 693L, beta = 138L, uat = 0L)
            else -> NewsMenuId(online = 130L, beta = 52L, uat = 20L)
        }

        when ("online") {
            "online" -> menuIdSet.online
            "beta" -> menuIdSet.beta
            "uat" -> menuIdSet.uat
            else -> menuIdSet.online
        }
    }

    /**
     * The etstarcn branch sets all three values to Int.MAX_VALUE.
     */
    val newSettingVersions: NewSettingVersions by lazy {
        when ("etstarcn") {
            "lantetix" -> NewSettingVersions(50107, 50107, 50112)
            "etstar" -> NewSettingVersions(20002, 20002, 20003)
            "etstarcn" -> NewSettingVersions(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
            else -> NewSettingVersions(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        }
    }

    /**
     * The etstarcn branch reuses the same pair as lantetix.
     */
    val dmpProperty: DmpProperty by lazy {
        when ("etstarcn") {
            "lantetix" -> DmpProperty("lantetix", "dalemon")
            "etstar" -> DmpProperty("etstar", "etstar")
            "etstarcn" -> DmpProperty("lantetix", "dalemon")
            else -> DmpProperty("lantetix", "dalemon")
        }
    }

    /**
     * Resolves to true for etstarcn.
     */
    val deeplinkVideosToSubcategory: Boolean by lazy {
        when ("etstarcn") {
            "lantetix" -> true
            "etstar" -> false
            "etstarcn" -> true
            else -> true
        }
    }

    /**
     * Resolves to false for etstarcn.
     */
    val displayTopicShortcutForTypeE: Boolean by lazy {
        when ("etstarcn") {
            "lantetix" -> false
            "etstar" -> true
            "etstarcn" -> false
            else -> false
        }
    }

    /**
     * Lazy, so memberSrc, declared below, is read on first access after the object is initialized;
     * with etstarcn this gives NEWS_starcn, and the two below give VIDEO_starcn and
     * CHANNEL_starcn.
     */
    val bookmarkNewsCampaign: String by lazy { "NEWS_$memberSrc" }

    val bookmarkVideoCampaign: String by lazy { "VIDEO_$memberSrc" }

    val bookmarkSubcategoryCampaign: String by lazy { "CHANNEL_$memberSrc" }

    /**
     * Resolves to starcn here; an unknown variant would fall back to an empty string.
     */
    private val memberSrc: String by lazy {
        when ("etstarcn") {
            "lantetix" -> "news"
            "etstar" -> "star"
            "etstarcn" -> "starcn"
            else -> ""
        }
    }

    /**
     * With memberSrc starcn this yields starcn_a.
     */
    val regSrc: String by lazy { "${memberSrc}_a" }

    /**
     * Resolves to false for etstarcn.
     */
    val defaultDisplayLargeNewsMode: Boolean by lazy {
        when ("etstarcn") {
            "lantetix" -> false
            "etstar" -> true
            "etstarcn" -> false
            else -> false
        }
    }

    /**
     * Menu type settings; each property reads the map entry keyed by its own name.
     */
    private class CheckMenuMap<VALUE>(val map: Map<String, VALUE>) {
        /**
         * Reading a property whose key is absent from the map throws NoSuchElementException.
         */
        val a: VALUE by map
        val b: VALUE by map
        val c: VALUE by map
        val d: VALUE by map
        val e: VALUE by map
        val f: VALUE by map
        val g: VALUE by map
        val h: VALUE by map
        val i: VALUE by map
        val j: VALUE by map
        val k: VALUE by map
        val l: VALUE by map
        val m: VALUE by map
        val n: VALUE by map
        val o: VALUE by map
        val p: VALUE by map
    }
}
