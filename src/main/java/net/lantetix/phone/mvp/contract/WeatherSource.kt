package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.firstOrDefaultWeather

interface WeatherSource {

    var isRefreshing: Boolean

    val cityName: String

    /**
     * The weather of the current city, picked from the city's weather list.
     */
    val currentWeather: p<DailyWeatherBean>
        get() = getCity().b {
            // The city name from getCity is passed to getWeather to get that city's weather list.
            name -> getWeather(name)
        }.b {
            // firstOrDefaultWeather chooses the single entry from the list. Overriding getWeather
            // changes what this yields.
            list -> firstOrDefaultWeather(list)
        }

    /**
     * Loads the weather for the given city.
     */
    fun getWeather(city: String): List<DailyWeatherBean>

    val params: Map<String, String>

    fun getCity(): p<String>

    fun setCity(city: String)

    fun refreshWeather()

    /**
     * The source may be null, but the returned p is not.
     */
    fun mapForecasts(source: p<List<AdapterDataItem>>?): p<List<AdapterDataItem>>

    /**
     * Same nullable-input, non-null-output contract as mapForecasts.
     */
    fun mapCities(source: p<List<AdapterDataItem>>?): p<List<AdapterDataItem>>

    fun loadWeather(): p<List<DailyWeatherBean>>

}
