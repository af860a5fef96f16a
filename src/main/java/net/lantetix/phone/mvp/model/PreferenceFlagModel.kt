package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * A model that gets the value from the shared preference and act as a toggle switch.
 *
 */
class PreferenceFlagModel(
    logTag: String,
    private val etPreference: IEtPreference = ProviderRegistry.preference
) : BaseModel(logTag), Toggle {

    override val isEnabled: Boolean get() {
        // Reads the preference on every call, so changes show without recreating the model.
        return etPreference.getAppPreference().isDisplayLargeNewsMode()
    }
}
