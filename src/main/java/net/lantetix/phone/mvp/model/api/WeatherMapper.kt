package net.lantetix.phone.mvp.model.api

import io.c.d.g
import net.lantetix.phone.mvp.data.bean.WeatherBean
import net.lantetix.phone.mvp.data.responsevo.WeatherRespVo
import net.lantetix.phone.mvp.data.responsevo.toWeatherBeanMap

/**
 * Hands the whole response map to toWeatherBeanMap unchanged; this is the last step of
 * fetchWeather.
 */
internal object WeatherMapper : g<Map<String, List<WeatherRespVo.DailyWeatherRespVo>>, WeatherBean> {
    override fun a(it: Map<String, List<WeatherRespVo.DailyWeatherRespVo>>) =
        toWeather(it)

    private fun toWeather(it: Map<String, List<WeatherRespVo.DailyWeatherRespVo>>) =
        it.toWeatherBeanMap()
}
