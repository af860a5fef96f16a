/*
 * Declares one raw Preference per named store. PreferenceProviderImpl answers each property by
 * opening the matching SharedPreferences file on every read rather than keeping an instance.
 */
package net.lantetix.phone.mvp.provider

interface PreferenceProvider {

    val lantetixPreference: IEtPreference.Preference

    val adPreference: IEtPreference.Preference

    val adCoverPreference: IEtPreference.Preference

    val videoPreference: IEtPreference.Preference

    val tabSettingsDisplayedPreference: IEtPreference.Preference

    val tabSettingsHidePreference: IEtPreference.Preference

    val memberXPreference: IEtPreference.Preference

    val cloudMessagePreference: IEtPreference.Preference

    val eventPreference: IEtPreference.Preference

    val beaconPreference: IEtPreference.Preference

    val developPreference: IEtPreference.Preference
}
