/*
 * Supplies weather data and splices it into adapter item lists. loadWeather fetches a WeatherBean
 * through the API model, but only while weatherControl reports playing, and caches it in
 * weatherBean. It then resolves the city from the session token, or by geocoding the device
 * position, and asks weatherModel for that city's daily entries. getWeather and params read the
 * cached bean synchronously, so they return empty results until a fetch has succeeded. mapCities
 * and mapForecasts prepend weather to a copy of the incoming list and fall back to the original
 * list on any error.
 */
package net.lantetix.phone.mvp.repository

import android.location.Geocoder
import android.location.LocationManager
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import net.lantetix.phone.logging.resolveCityName
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.adapter.AdapterDataListBean
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.WeatherBean
import net.lantetix.phone.mvp.data.bean.firstOrDefaultWeather
import net.lantetix.phone.mvp.model.NoOpModel
import net.lantetix.phone.mvp.model.PlaybackControl
import net.lantetix.phone.mvp.model.SessionStore
import net.lantetix.phone.mvp.model.WeatherCityModel
import net.lantetix.phone.mvp.model.api.WeatherApi
import net.lantetix.phone.mvp.model.api.WeatherApiModel
import net.lantetix.phone.mvp.contract.GeocodeSource
import net.lantetix.phone.mvp.contract.WeatherSource
import net.lantetix.phone.util.LocationUtil
import java.util.Locale

/**
 * 抓取天氣資訊
 */
class WeatherRepository(
    logTag: String,
    private val locationManager: LocationManager,
    private val geoCoder: Geocoder,
    private val weatherControl: PlaybackControl = NoOpModel(),
    private val addressRepository: GeocodeSource = AddressRepository(WeatherRepository::class.java.simpleName),
    private val weatherApiModel: WeatherApi = WeatherApiModel(WeatherRepository::class.java.simpleName),
    private val weatherModel: SessionStore = WeatherCityModel(WeatherRepository::class.java.simpleName)
) : BaseRepository(logTag), WeatherSource {

    override fun loadWeather(): Single<List<DailyWeatherBean>> {
        // currentCity is read inside the lambda, so the city is resolved only after the fetch
        // succeeds, and a failed fetch skips any location or geocoding work.
        return fetchWeatherBean().flatMap { weather ->
            currentCity.map { weatherModel.queryItems(weather, it) }
        }
    }

    /**
     * Holds the last successfully fetched bean, written in doAfterSuccess; it stays null until
     * then, which is why getWeather and params fall back to empty results.
     */
    private var weatherBean: WeatherBean? = null

    private fun fetchWeatherBean(): Single<WeatherBean> {
        // When the control is not playing, the chain fails with a RuntimeException, which the
        // mapping methods turn into the unchanged list.
        return if (!weatherControl.isPlaying()) {
            errorSingle("Had shown the weather")
        } else {
            weatherApiModel.fetchWeather().doAfterSuccess { weatherBean = it }
        }
    }

    override fun getCity(): Single<String> = currentCity

    /**
     * This getter runs on every read, so the location lookup happens when the property is read,
     * not on subscription; "unknown" marks a missing stored city.
     */
    private val currentCity: Single<String>
        get() {
            val cityName = weatherModel.getSessionToken()
            return if ("unknown" != cityName) {
                Single.just(cityName)
            } else {
                //圈出所在的城市
                val latLng = LocationUtil.getLatLng(locationManager)
                val locale = Locale.TAIWAN
                addressRepository.geocode(geoCoder, locale, latLng)
                    .map {
                        // If geocoding also yields "unknown", the account name from weatherModel
                        // is used instead.
                        val cityT = it.resolveCityName()
                        //如果沒有抓到城市就改用 weatherModel 的城市名稱
                        if ("unknown" == cityT) weatherModel.getAccountName() else cityT
                    }
            }
        }

    override fun getWeather(city: String): List<DailyWeatherBean> {
        return weatherBean?.let { weatherModel.queryItems(it, city) } ?: emptyList()
    }

    override fun setCity(city: String) {
        weatherModel.setSessionToken(city)
    }

    override fun getCityName(): String {
        return weatherModel.getAccountName()
    }

    override val params: Map<String, String>
        get() {
            // For example, cityWeathers {A: [blank, "X"], B: [blank]} maps to {A: "X", B: ""}, and
            // the blank filter leaves only {A: "X"}.
            return weatherBean?.let { wb ->
                wb.toCityWeatherMap().filterValues { it.isNotBlank() }

            } ?: emptyMap()
        }

    override fun isLocationPermissionShown(): Boolean = weatherModel.isLoggedIn()

    override fun setLocationPermissionShown(shown: Boolean) {
        weatherModel.setLoggedIn(shown)
    }

    /**
     * Calls play, then pause unless the control already reports paused; fetchWeatherBean checks
     * isPlaying on this same control.
     */
    override fun refreshWeather() {
        weatherControl.apply {
            play()
            if (!isPaused()) {
                pause()
            }
        }
    }

    /**
     * The source is copied to a mutable list and zipped with the weather; an AdapterDataListBean
     * built with 80 and the weather list goes to index 0. On error, the original source is
     * subscribed again, so its work runs a second time.
     */
    override fun mapCities(dataListSingle: Single<List<AdapterDataItem>>): Single<List<AdapterDataItem>> {
        return dataListSingle
            .map(ItemListCopier)
            .zipWith(loadWeather()) { dataList, weather ->
                insertFirst(dataList, AdapterDataListBean(80, weather))
            }
            .onErrorResumeNext(DataFallbackOnError(dataListSingle))
    }

    /**
     * Works like mapCities, but prepends the single entry from getDailyWeather. If that fails,
     * including when the control is not playing, the original list is returned.
     */
    override fun mapForecasts(dataListSingle: Single<List<AdapterDataItem>>): Single<List<AdapterDataItem>> {
        return dataListSingle
            .map(DataListCopier)
            .zipWith(getDailyWeather()) { dataList, weather ->
                insertFirst(dataList, weather)
            }
            .onErrorResumeNext(ListFallbackOnError(dataListSingle))
    }

    /**
     * 取得第一筆天氣資料
     */
    private fun getDailyWeather(): Single<DailyWeatherBean> {
        // Picks the first daily entry through firstOrDefaultWeather, then calls refreshWeather
        // once that entry has been delivered.
        return loadWeather()
            .map(WeekWeatherSelector)
            .doAfterSuccess { refreshWeather() }
    }

    /**
     * 每個城市取第一筆 locationName 不是空白的資料，沒有則為空字串
     */
    private fun WeatherBean.toCityWeatherMap(): Map<String, String> {
        return cityWeathers.mapValues { entry ->
            entry.value.find { it.locationName.isNotBlank() }?.locationName
                ?: ""
        }
    }

    private fun <T> errorSingle(errorMessage: String): Single<T> {
        return RuntimeException(errorMessage).let { Single.error(it) }
    }

    /**
     * Mutates the list it is given; both callers pass a fresh copy from toMutableList, so the
     * upstream list is left untouched.
     */
    private fun insertFirst(list: MutableList<AdapterDataItem>, item: AdapterDataItem): List<AdapterDataItem> {
        list.add(0, item) // 插進第一個
        return list
    }

    private object WeekWeatherSelector : Function<List<DailyWeatherBean>, DailyWeatherBean> {
        override fun apply(weekWeather: List<DailyWeatherBean>): DailyWeatherBean {
            return weekWeather.firstOrDefaultWeather()
        }
    }

    private object ItemListCopier : Function<List<AdapterDataItem>, MutableList<AdapterDataItem>> {
        override fun apply(t: List<AdapterDataItem>): MutableList<AdapterDataItem> {
            return t.toMutableList()
        }
    }

    private object DataListCopier :
        Function<List<AdapterDataItem>, MutableList<AdapterDataItem>> {
        override fun apply(t: List<AdapterDataItem>): MutableList<AdapterDataItem> {
            return t.toMutableList()
        }
    }

    /**
     * Ignores the throwable and resumes with the original source, so the caller gets its list
     * without weather.
     */
    private class ListFallbackOnError(
        private val dataListSingle: Single<List<AdapterDataItem>>
    ) : Function<Throwable, SingleSource<out List<AdapterDataItem>>> {
        override fun apply(t: Throwable): SingleSource<out List<AdapterDataItem>> {
            return dataListSingle
        }
    }

    /**
     * Same fallback as ListFallbackOnError, used by mapCities.
     */
    private class DataFallbackOnError(
        private val dataListSingle: Single<List<AdapterDataItem>>
    ) : Function<Throwable, SingleSource<out List<AdapterDataItem>>> {
        override fun apply(t: Throwable): SingleSource<out List<AdapterDataItem>> {
            return dataListSingle
        }
    }
}
