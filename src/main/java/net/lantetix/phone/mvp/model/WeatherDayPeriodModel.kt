/*
 * Records the current day period's start in the preference and compares it with later starts. play
 * saves the start as the last period. isPlaying turns true once the stored start differs from the
 * current one. pause saves the start as the page-view timestamp and logs a day or night screen,
 * and isPaused checks that timestamp.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.util.Analytics2

/**
 * A model that keeps the weather state of the current day period in the preference.
 *
 */
class WeatherDayPeriodModel(
    logTag: String,
    private val preference: IEtPreference = ProviderRegistry.preference,
    private val dayPeriodModel: TimeRange = DayPeriodModel(logTag),
    private val stringRes: IEtStringRes = ProviderRegistry.stringRes
) : PlaybackControl {

    override fun play() {
        val start = dayPeriodModel.start
        preference.getAppPreference().setAppWeatherLastDayPeriod(start)
    }

    override fun isPlaying(): Boolean {
            if (!reported) {
                // For example, if the last stored start differs from the current period's start,
                // the flag is set and stays true even if play later stores the new start.
                if (preference.getAppPreference().getAppWeatherLastDayPeriod() != dayPeriodModel.start) {
                    reported = true
                }
            }

            return reported
        }

    override fun pause() {
        val start = dayPeriodModel.start
        preference.getAppPreference().setAppWeatherPvTimestamp(start)

        // analytics
        if (dayPeriodModel.isWithin(start)) {
            // The day screen is logged when the start falls within the period range, and the night
            // screen otherwise.
            Analytics2.logScreenFor(Analytics2.TrackerTarget.TEST, stringRes.getString(R.string.ga_weather_day))
        } else {
            Analytics2.logScreenFor(Analytics2.TrackerTarget.TEST, stringRes.getString(R.string.ga_weather_night))
        }
    }

    override fun isPaused(): Boolean = preference.getAppPreference().getAppWeatherPvTimestamp() == dayPeriodModel.start

    companion object {
        /**
         * Companion state is shared by every instance and is cleared only through reset.
         */
        private var reported: Boolean = false

        fun reset() {
            reported = false
        }
    }
}
