/*
 * Groups weather data for Gson. DailyWeatherRespVo maps the short JSON keys T, MaxT, MinT and Wx
 * onto readable names, and its getters replace missing values.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class WeatherRespVo {
    class DailyWeatherRespVo {
        var locationName: String? = null
            get() = field ?: ""
        var date: String? = null
            get() = field ?: ""
        /**
         * A missing temperature reads as Int.MIN_VALUE rather than 0, so a real reading of 0 is
         * not mistaken for an absent one. Callers should check for this value before they display
         * or compare temperatures.
         */
        @SerializedName("T")
        var temperature: Int? = null
            get() = field ?: Int.MIN_VALUE
        @SerializedName("MaxT")
        var maxTemperature: Int? = null
            get() = field ?: Int.MIN_VALUE
        @SerializedName("MinT")
        var minTemperature: Int? = null
            get() = field ?: Int.MIN_VALUE
        /**
         * Unlike the temperatures, a missing status falls back to 0.
         */
        @SerializedName("Wx")
        var weatherStatus: Int? = null
            get() = field ?: 0
        var pm25: Int? = null
            get() = field ?: Int.MIN_VALUE
    }
}
