/*
 * Tracks, for each new-feature hint, the app version code at which it was last shown, persisted as
 * a comma-separated list under one preference key. reset or isActive must run first to load the
 * list and mark settings as loaded. isEnabled then reports a hint as pending while its stored
 * version is below the current one, and setEnabled raises it to the current version and writes the
 * list back.
 */
package net.lantetix.phone.mvp.model

import java.util.Arrays
import net.lantetix.phone.BuildConfig
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.JsonUtils

class NewFeatureHintModel(
    logTag: String,
    private val preference: IEtPreference
) : BaseModel(logTag), ModeState {

    /**
     * One slot per hint index holding the version code it was last shown at; isHintValid rejects
     * index 0, so slot 0 is never checked.
     */
    private val displayItems = IntArray(4)
    /**
     * Until reset or isActive sets this, isHintValid is false, so isEnabled returns false and
     * setEnabled does nothing.
     */
    private var settingsLoaded: Boolean = false

    override fun reset() {
        settingsLoaded = true
        readSettingsStatus()
    }

    override fun isEnabled(index: Int): Boolean {
        // With version code 120, a hint whose version is 120 and whose slot holds 0 is pending;
        // after setEnabled stores 120, 120 < 120 is false.
        return (isHintValid(index) && displayItems[index] < BuildConfig.APP_VERSION_CODE)
    }

    override fun setEnabled(index: Int) {
        if (!isHintValid(index)) return

        if (displayItems[index] < BuildConfig.APP_VERSION_CODE) {
            logger.info("[markHintDisplayed] index: ", index,
                    ", ver: ", displayItems[index], " -> ", BuildConfig.APP_VERSION_CODE)
            displayItems[index] = BuildConfig.APP_VERSION_CODE
            writeSettingsStatus()
        }
    }

    override fun isActive(): Boolean {
            settingsLoaded = true
            readSettingsStatus()
            // The stored list is reloaded on every call, and the result is true only when none of
            // the three hints is pending.
            return (!isEnabled(ModeState.first)
                    && !isEnabled(ModeState.second)
                    && !isEnabled(ModeState.third))
        }

    private fun isHintValid(index: Int): Boolean {
        return (settingsLoaded
                && index > 0
                && getHintVersion(index) == BuildConfig.APP_VERSION_CODE)
    }

    private fun readSettingsStatus() {
        val data = preference.getAppPreference().getPreference().getString("key_new_feature_hint_list", "").orEmpty()
        if (data.isNotEmpty()){
            val stateText = data.split(',')
            // Parsing starts at position 1, so the first stored value is not read back and
            // displayItems[0] keeps its in-memory value.
            for (index in 1 until stateText.size) {
                displayItems[index] = Integer.parseInt(stateText[index])
            }
        }

        logger.info("[readSettingsStatus] ", Arrays.toString(displayItems))
    }

    private fun writeSettingsStatus() {
        if (displayItems.isNotEmpty()) {
            val jsonItems = JsonUtils.toJson(displayItems)
            if (jsonItems != null) {
                // strip the surrounding brackets of the serialized array
                val start = jsonItems.indexOf('[')
                val end = jsonItems.indexOf(']')
                // If toJson yields "[0,120,0,0]", the stored text is "0,120,0,0", the form
                // readSettingsStatus splits on commas.
                val writeItems = jsonItems.substring(if (start == -1) 0 else start + 1,
                        if (end == -1) jsonItems.length else end)
                preference.getAppPreference().getPreference().putString("key_new_feature_hint_list", writeItems)

                logger.info("[writeSettingsStatus] ", writeItems)
            }
        }
    }

    private fun getHintVersion(index: Int): Int {
        val versions = EtAppController.newSettingVersions
        return when (index) {
            ModeState.first -> versions.featureTutorials
            ModeState.second -> versions.fontSize
            // Any other index maps to 0.
            ModeState.third -> versions.newsLayout
            else -> 0
        }
    }

}
