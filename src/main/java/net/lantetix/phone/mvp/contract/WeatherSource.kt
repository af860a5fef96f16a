package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.firstOrDefaultWeather

interface WeatherSource {

    fun isLocationPermissionShown(): Boolean

    fun setLocationPermissionShown(shown: Boolean)

    fun getCityName(): String

    /**
     * The weather of the current city, picked from the city's weather list.
     */
    val currentWeather: Single<DailyWeatherBean>
        get() = getCity().map {
            // The city name from getCity is passed to getWeather to get that city's weather list.
            name -> getWeather(name)
        }.map {
            // firstOrDefaultWeather chooses the single entry from the list. Overriding getWeather
            // changes what this yields.
            list -> list.firstOrDefaultWeather()
        }

    /**
     * Loads the weather for the given city.
     */
    fun getWeather(city: String): List<DailyWeatherBean>

    val params: Map<String, String>

    fun getCity(): Single<String>

    fun setCity(city: String)

    fun refreshWeather()

    /**
     * Returns the source with the weather item added in front, or the source itself on error.
     */
    fun mapForecasts(source: Single<List<AdapterDataItem>>): Single<List<AdapterDataItem>>

    /**
     * Same contract as mapForecasts, with the city weather list as the added item.
     */
    fun mapCities(source: Single<List<AdapterDataItem>>): Single<List<AdapterDataItem>>

    fun loadWeather(): Single<List<DailyWeatherBean>>

}
