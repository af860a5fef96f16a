/*
 * Picks a country setting once, lazily, from the build flavor: etstarcn means CN and any other
 * flavor means ET. The content China filter preference turns every code into CN; otherwise ET uses
 * the app config's countryCode and CN uses the literal CN.
 */
package net.lantetix.phone.util

import net.lantetix.ETStarCN.BuildConfig
import net.lantetix.phone.mvp.provider.ProviderRegistry

object CountryHelper {
    val COUNTRY_SETTING_ET = 1
    val COUNTRY_SETTING_CN = 2

    private val countrySetting by lazy {
        if ("etstarcn" == BuildConfig.FLAVOR) COUNTRY_SETTING_CN else  COUNTRY_SETTING_ET
    }

    fun isChina() = countrySetting == COUNTRY_SETTING_CN

    /**
     * Non-CN builds pass 0, so they get an empty code unless the filter preference is on.
     */
    fun getConfigRequestCountryCode() = countryCodeFor(if (countrySetting == COUNTRY_SETTING_CN) COUNTRY_SETTING_CN else 0)

    fun getChinaCountryCode() = countryCodeFor(countrySetting).let {
        // only allow CN
        if (it == "CN") it else ""
    }

    private fun countryCodeFor(country: Int): String {
        return if (ProviderRegistry.preference.getAppPreference().isContentChinaFilter()) {
            "CN"
        } else {
            when (country) {
                COUNTRY_SETTING_ET -> ProviderRegistry.appData.config.countryCode
                COUNTRY_SETTING_CN -> "CN"
                else -> ""
            }
        }
    }

}
