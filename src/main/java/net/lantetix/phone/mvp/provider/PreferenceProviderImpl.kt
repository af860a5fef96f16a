/*
 * Maps each store name to a private SharedPreferences file and wraps it in PreferenceImpl. Every
 * property read creates a new wrapper, but getSharedPreferences returns the same underlying object
 * for a name within a process, so all wrappers for one store see the same data. PreferenceImpl
 * passes each call straight through, with one apply() edit per write and defaults on missing keys.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import android.content.SharedPreferences
import net.lantetix.phone.mvp.provider.IEtPreference.Preference

class PreferenceProviderImpl(private val applicationContext: Context) : PreferenceProvider {

    /**
     * These values are the file names on disk; changing one points the store at a different file,
     * so values saved under the old name stop being read.
     */
    private companion object {
        // Preferences
        private const val PREF_LANTETIX = "PREF_LANTETIX"

        private const val PREF_LANTETIX_VIDEO = "PREF_LANTETIX_VIDEO"

        private const val PREF_LANTETIX_AD = "PREF_LANTETIX_AD"

        private const val PREF_LANTETIX_AD_COVER = "PREF_LANTETIX_AD_COVER"

        /**
         * The file name is the value PREF_EVENT, not the constant's name; the memberX store
         * likewise uses PREF_MEMBERX.
         */
        private const val PREF_LANTETIX_EVENT = "PREF_EVENT"

        private const val PREF_LANTETIX_MEMBERX = "PREF_MEMBERX"

        private const val PREF_CLOUD_MESSAGE = "PREF_CLOUD_MESSAGE"

        private const val PREF_TAB_SETTINGS_DISPLAYED = "PREF_TAB_SETTINGS_DISPLAYED"

        private const val PREF_TAB_SETTINGS_HIDE = "PREF_TAB_SETTINGS_HIDE"

        private const val PREF_BEACON = "PREF_BEACON"

        private const val PREF_DEVELOP = "PREF_DEVELOP"
    }

    /**
     * A getter, not a stored value, so each access opens the file through getSharedPreferences and
     * builds a fresh PreferenceImpl.
     */
    override val lantetixPreference: Preference
        get() = openPreference(PREF_LANTETIX)

    override val adPreference: Preference
        get() = openPreference(PREF_LANTETIX_AD)

    override val adCoverPreference: Preference
        get() = openPreference(PREF_LANTETIX_AD_COVER)

    override val videoPreference: Preference
        get() = openPreference(PREF_LANTETIX_VIDEO)

    override val tabSettingsDisplayedPreference: Preference
        get() = openPreference(PREF_TAB_SETTINGS_DISPLAYED)

    override val tabSettingsHidePreference: Preference
        get() = openPreference(PREF_TAB_SETTINGS_HIDE)

    override val memberXPreference: Preference
        get() = openPreference(PREF_LANTETIX_MEMBERX)

    override val cloudMessagePreference: Preference
        get() = openPreference(PREF_CLOUD_MESSAGE)

    override val eventPreference: Preference
        get() = openPreference(PREF_LANTETIX_EVENT)

    override val beaconPreference: Preference
        get() = openPreference(PREF_BEACON)

    override val developPreference: Preference
        get() = openPreference(PREF_DEVELOP)

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun openPreference(name: String): Preference = PreferenceImpl(applicationContext.getSharedPreferences(name,
            Context.MODE_PRIVATE))

    /**
     * Typed reads throw ClassCastException if the key holds a value of another type, as
     * SharedPreferences does.
     */
    class PreferenceImpl(private val preference: SharedPreferences) : Preference {

        override fun getInt(key: String, defValue: Int): Int {
            return preference.getInt(key, defValue)
        }

        override fun putInt(key: String, value: Int) {
            // apply() updates memory at once and writes to disk in the background, reporting no
            // failure. Each put uses its own editor, so consecutive puts are separate edits.
            preference.edit().putInt(key, value).apply()
        }

        override fun getLong(key: String, defValue: Long): Long {
            return preference.getLong(key, defValue)
        }

        override fun putLong(key: String, value: Long) {
            preference.edit().putLong(key, value).apply()
        }

        // Returns defValue when the key is absent; the nullable type comes from the platform
        // return.
        override fun getString(key: String, defValue: String): String? {
            return preference.getString(key, defValue)
        }

        override fun putString(key: String, value: String) {
            preference.edit().putString(key, value).apply()
        }

        override fun getBoolean(key: String, defValue: Boolean): Boolean {
            return preference.getBoolean(key, defValue)
        }

        override fun putBoolean(key: String, isTrue: Boolean) {
            preference.edit().putBoolean(key, isTrue).apply()
        }

        override fun remove(key: String) {
            // The contains check skips opening an editor when the key is absent; the stored result
            // is the same either way.
            if (preference.contains(key)) {
                preference.edit().remove(key).apply()
            }
        }

        override fun clear() {
            // Removes every key in this one file only; other stores are untouched.
            preference.edit().clear().apply()
        }

        // A NullPointerException from reading the map becomes null, so callers receive null rather
        // than a crash.
        override fun getAll(): Map<String, *>? = try {
            preference.all
        } catch (e: NullPointerException) {
            null
        }
    }
}
