/*
 * Turns one day's weather bean into display values for a ConfigSource. The weather status and the
 * day/night flag select one of sixteen icon categories. A category then maps to a raw animation
 * (defaultValue) or a drawable (minValue). PM2.5 selects one of four air-quality levels, which
 * drive both the label string and the color from getValue. Every getter recomputes from the
 * current dailyWeather, so assigning a new bean updates all outputs.
 */
package net.lantetix.phone.mvp.model

import android.content.Context
import android.support.v4.content.ContextCompat
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes

class DailyWeatherModel(logTag: String,
                        dailyWeather: DailyWeatherBean,
                        private val dayPeriodModel: TimeRange = DayPeriodModel(logTag),
                        private val stringRes: IEtStringRes = ProviderRegistry.stringRes) : BaseModel(logTag), ConfigSource {

    /**
     * The R.raw resource for the current category, or null for an unrecognised status.
     */
    override val defaultValue: Int?
        get() = pickIconRes(MODE_DEFAULT)

    /**
     * The R.drawable icon of the same category as defaultValue.
     */
    override val minValue: Int?
        get() = pickIconRes(MODE_MIN)

    /**
     * Mutable so the same model can be reused; no value is cached, and each getter reads this at
     * access time.
     */
    var dailyWeather: DailyWeatherBean = dailyWeather

    /**
     * Category 0, or any value not listed, reaches else and yields null. For example, status 44
     * gives MIST, then R.raw.mist in MODE_DEFAULT or R.drawable.ic_mist in MODE_MIN.
     */
    private fun pickIconRes(mode: Int): Int? {
        return when (weatherCategory()) {
            CIRCULAR_WEATHER_SUNNY -> if (mode == MODE_DEFAULT) R.raw.sunny else R.drawable.ic_sunny
            CIRCULAR_WEATHER_NIGHT -> if (mode == MODE_DEFAULT) R.raw.night else R.drawable.ic_night
            CIRCULAR_WEATHER_CLOUDY -> if (mode == MODE_DEFAULT) R.raw.cloudy else R.drawable.ic_cloudy
            CIRCULAR_WEATHER_NIGHT_CLOUDY -> if (mode == MODE_DEFAULT) R.raw.night_cloudy else R.drawable.ic_night_cloudy
            CIRCULAR_WEATHER_RAINY -> if (mode == MODE_DEFAULT) R.raw.rainy else R.drawable.ic_rainy
            CIRCULAR_WEATHER_NIGHT_RAINY -> if (mode == MODE_DEFAULT) R.raw.night_rainy else R.drawable.ic_night_rainy
            CIRCULAR_WEATHER_PARTLY_CLOUDY -> if (mode == MODE_DEFAULT) R.raw.partlycloudy else R.drawable.ic_partlycloudy
            CIRCULAR_WEATHER_SHOWERS -> if (mode == MODE_DEFAULT) R.raw.showers else R.drawable.ic_showers
            CIRCULAR_WEATHER_STORM -> if (mode == MODE_DEFAULT) R.raw.storm else R.drawable.ic_storm
            CIRCULAR_WEATHER_PARTLY_SHOWER -> if (mode == MODE_DEFAULT) R.raw.partlyshower else R.drawable.ic_partlyshower
            CIRCULAR_WEATHER_THUNDER -> if (mode == MODE_DEFAULT) R.raw.thunder else R.drawable.ic_thunder
            CIRCULAR_WEATHER_DAY_STORM_SHOWERS -> if (mode == MODE_DEFAULT) R.raw.day_storm_showers else R.drawable.ic_day_storm_showers
            CIRCULAR_WEATHER_DAY_FOG -> if (mode == MODE_DEFAULT) R.raw.day_fog else R.drawable.ic_day_fog
            CIRCULAR_WEATHER_MIST -> if (mode == MODE_DEFAULT) R.raw.mist else R.drawable.ic_mist
            CIRCULAR_WEATHER_SNOW_SUNNY -> if (mode == MODE_DEFAULT) R.raw.snowsunny else R.drawable.ic_snowsunny
            CIRCULAR_WEATHER_NIGHT_SNOW -> if (mode == MODE_DEFAULT) R.raw.night_snow else R.drawable.ic_night_snow
            else -> null
        }
    }

    // Maps the bean's weather status code to an icon category; 0 when no icon fits.
    private fun weatherCategory(): Int {
        // Trace: status 2 at 20:00 makes isDaytime false, giving NIGHT_CLOUDY and then
        // night_cloudy resources. Statuses such as 7, 8 or 44 have no day/night variant.
        when (dailyWeather.weatherStatus) {
            1 -> return if (isDaytime()) CIRCULAR_WEATHER_SUNNY else CIRCULAR_WEATHER_NIGHT
            2, 3, 5, 6 -> return if (isDaytime()) CIRCULAR_WEATHER_CLOUDY else CIRCULAR_WEATHER_NIGHT_CLOUDY
            7, 8 -> return CIRCULAR_WEATHER_PARTLY_CLOUDY
            11, 12, 13 -> return CIRCULAR_WEATHER_SHOWERS
            17, 18 -> return CIRCULAR_WEATHER_STORM
            24 -> return CIRCULAR_WEATHER_PARTLY_SHOWER
            29, 31, 36, 58, 59 -> return CIRCULAR_WEATHER_THUNDER
            34 -> return CIRCULAR_WEATHER_DAY_STORM_SHOWERS
            43, 45, 46 -> return CIRCULAR_WEATHER_DAY_FOG
            44 -> return CIRCULAR_WEATHER_MIST
            4, 26, 49, 57 -> return if (isDaytime()) CIRCULAR_WEATHER_RAINY else CIRCULAR_WEATHER_NIGHT_RAINY
            60, 61 -> {
                return if (isDaytime())
                    CIRCULAR_WEATHER_SNOW_SUNNY
                else
                    CIRCULAR_WEATHER_NIGHT_SNOW
            }
            else -> return 0
        }
    }

    /**
     * Relies on TimeRange.end being 0 in daytime, which DayPeriodModel returns for hours 5 through
     * 17. Injecting another TimeRange changes every day/night choice above.
     */
    private fun isDaytime(): Boolean {
        return 0L == dayPeriodModel.end
    }

    /**
     * Null when pm25 is Int.MIN_VALUE, since that level matches no branch.
     */
    override val label: String? get() {
        return when (airQualityLevel()) {
            AIR_QUALITY_LEVEL_1 -> stringRes.getString(R.string.weather_air_quality_1)
            AIR_QUALITY_LEVEL_2 -> stringRes.getString(R.string.weather_air_quality_2)
            AIR_QUALITY_LEVEL_3 -> stringRes.getString(R.string.weather_air_quality_3)
            AIR_QUALITY_LEVEL_4 -> stringRes.getString(R.string.weather_air_quality_4)
            else -> null
        }
    }

    /**
     * Uses the same airQualityLevel as label, so the color and the text always describe the same
     * level; Context is needed only to resolve the color.
     */
    override fun getValue(context: Context): Int? {
        return when (airQualityLevel()) {
            AIR_QUALITY_LEVEL_1 -> ContextCompat.getColor(context, R.color.weather_pm25_1)
            AIR_QUALITY_LEVEL_2 -> ContextCompat.getColor(context, R.color.weather_pm25_2)
            AIR_QUALITY_LEVEL_3 -> ContextCompat.getColor(context, R.color.weather_pm25_3)
            AIR_QUALITY_LEVEL_4 -> ContextCompat.getColor(context, R.color.weather_pm25_4)
            else -> null
        }
    }

    // PM2.5 upper bounds of each level: 35, 53, 70; Int.MIN_VALUE means unknown.
    private fun airQualityLevel(): Int {
        // Example: pm25 50 is above 35 and at most 53, giving level 2. Any value of 71 or more
        // gives level 4.
        return if (dailyWeather.pm25 == Int.MIN_VALUE)
            AIR_QUALITY_LEVEL_UNDETERMINED
        else if (dailyWeather.pm25 <= 35)
            AIR_QUALITY_LEVEL_1
        else if (dailyWeather.pm25 <= 53)
            AIR_QUALITY_LEVEL_2
        else if (dailyWeather.pm25 <= 70)
            AIR_QUALITY_LEVEL_3
        else
            AIR_QUALITY_LEVEL_4
    }

    companion object {
        /**
         * Only read inside pickIconRes, to choose raw versus drawable.
         */
        private const val MODE_DEFAULT = 0
        private const val MODE_MIN = 1

        /**
         * Category ids 1 through 16 are distinct, leaving 0 as the no-match result of
         * weatherCategory.
         */
        private const val CIRCULAR_WEATHER_SUNNY = 1
        private const val CIRCULAR_WEATHER_NIGHT = 2
        private const val CIRCULAR_WEATHER_CLOUDY = 3
        private const val CIRCULAR_WEATHER_NIGHT_CLOUDY = 4
        private const val CIRCULAR_WEATHER_RAINY = 5
        private const val CIRCULAR_WEATHER_NIGHT_RAINY = 6
        private const val CIRCULAR_WEATHER_PARTLY_CLOUDY = 7
        private const val CIRCULAR_WEATHER_SHOWERS = 8
        private const val CIRCULAR_WEATHER_STORM = 9
        private const val CIRCULAR_WEATHER_PARTLY_SHOWER = 10
        private const val CIRCULAR_WEATHER_THUNDER = 11
        private const val CIRCULAR_WEATHER_DAY_STORM_SHOWERS = 12
        private const val CIRCULAR_WEATHER_DAY_FOG = 13
        private const val CIRCULAR_WEATHER_MIST = 14
        private const val CIRCULAR_WEATHER_SNOW_SUNNY = 15
        private const val CIRCULAR_WEATHER_NIGHT_SNOW = 16

        /**
         * Each level constant equals its upper bound, but the values serve only as when keys, so
         * they just need to stay distinct.
         */
        private const val AIR_QUALITY_LEVEL_UNDETERMINED = Int.MIN_VALUE
        private const val AIR_QUALITY_LEVEL_1 = 35
        private const val AIR_QUALITY_LEVEL_2 = 53
        private const val AIR_QUALITY_LEVEL_3 = 70
        private const val AIR_QUALITY_LEVEL_4 = 71
    }
}
