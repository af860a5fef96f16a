package net.lantetix.phone.mvp.model

import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.WeatherBean
import net.lantetix.phone.mvp.data.responsevo.WeatherRespVo
import net.lantetix.phone.mvp.data.responsevo.toDailyWeatherBean
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * The model for the weather city kept in the preference.
 *
 */
class WeatherCityModel(
    logTag: String,
    private val preference: IEtPreference = ProviderRegistry.preference
) : BaseModel(logTag), SessionStore {

    override fun isLoggedIn(): Boolean {
        return preference.getAppPreference().isAppWeatherPermissionLocationShown()
    }

    override fun setLoggedIn(value: Boolean) {
        preference.getAppPreference().setAppWeatherPermissionLocationShown(value)
    }

    override fun getSessionToken(): String {
        return preference.getAppPreference().getAppWeatherUserSelectedCity()
    }

    override fun setSessionToken(value: String) {
        preference.getAppPreference().setAppWeatherUserSelectedCity(value)
    }

    override fun getAccountName(): String {
        // Falls back to the default city code when none is saved.
        return preference.getAppPreference().getPreference().getString("key_app_last_city", "63") ?: "63"
    }

    override fun queryItems(weather: WeatherBean, city: String): List<DailyWeatherBean> {
        // extract weather model of the city, or the first one if the city is missing
        val list: List<DailyWeatherBean> = if (weather.cityWeathers.isEmpty()) {
            emptyList()

        } else {
            // An unknown city falls back to the first entry in the map's iteration order.
            weather.cityWeathers[city] ?: weather.cityWeathers.values.toList()[0]
        }

        // save the preference
        preference.getAppPreference().setAppLastCity(city)

        val noEmptyList = fillWeekForecast(list)
        return noEmptyList
    }

    /**
     * Empty the city selected by the user.
     */
    fun clearSelectedCity() {
        preference.getAppPreference().getPreference().remove("key_app_weather_user_selected_city")
    }

    /**
     * Builds one entry per day from today on, filling the missing days with placeholders.
     */
    private fun fillWeekForecast(list: List<DailyWeatherBean>): List<DailyWeatherBean> {
        val weekWeatherList = ArrayList<DailyWeatherBean>(5)

        val map = indexByDate(list) // build map for faster index

        val today = DateTimeHelper.todayMillis() // today's timestamp
        // The range 0..5 is inclusive, so six entries are built: today plus five days. The
        // capacity of 5 is only an initial size.
        for (i in 0..5) {
            // 86,400,000 ms is one day. A lookup only hits when a parsed date equals todayMillis
            // plus whole days.
            val date = today + i * 86_400_000L // look by the date in order
            val weather: DailyWeatherBean = map[date]
                ?: WeatherRespVo.DailyWeatherRespVo().toDailyWeatherBean() // fill-in a place holder
            weekWeatherList.add(weather)
        }

        return weekWeatherList
    }

    private fun indexByDate(list: List<DailyWeatherBean>): Map<Long, DailyWeatherBean> {
        val mapper = DateTimeHelper("yyyy-MM-dd")

        val weekWeathers = HashMap<Long, DailyWeatherBean>(list.size)
        for (bean in list) {
            val millis = mapper.parseDateTime(bean.date)
            // If two beans share a date, the later one overwrites the earlier.
            weekWeathers[millis] = bean
        }

        return weekWeathers
    }

    companion object
}
