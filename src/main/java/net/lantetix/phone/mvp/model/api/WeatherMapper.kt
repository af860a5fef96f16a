/*
 * Wraps the toWeatherBeanMap extension as an RxJava Function. It turns a map of string keys to
 * daily weather lists into a WeatherBean inside map.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.WeatherBean
import net.lantetix.phone.mvp.data.responsevo.WeatherRespVo
import net.lantetix.phone.mvp.data.responsevo.toWeatherBeanMap

internal object WeatherMapper : Function<Map<String, List<WeatherRespVo.DailyWeatherRespVo>>, WeatherBean> {
    override fun apply(it: Map<String, List<WeatherRespVo.DailyWeatherRespVo>>) =
        toWeather(it)

    private fun toWeather(it: Map<String, List<WeatherRespVo.DailyWeatherRespVo>>) =
        it.toWeatherBeanMap()
}
