package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.WeatherBean

fun WeatherRespVo.DailyWeatherRespVo.toDailyWeatherBean(): DailyWeatherBean = DailyWeatherBean(
    locationName!!, date!!, temperature!!, maxTemperature!!, minTemperature!!, weatherStatus!!, pm25!!
)

/**
 * Keeps the city keys and the order of each city's days.
 */
fun Map<String, List<WeatherRespVo.DailyWeatherRespVo>>.toWeatherBeanMap(): WeatherBean =
    WeatherBean(mapValues { entry -> entry.value.map { it.toDailyWeatherBean() } })
