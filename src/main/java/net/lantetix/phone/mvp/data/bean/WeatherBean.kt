/*
 * Groups lists of daily weather beans under string keys in one map.
 */
package net.lantetix.phone.mvp.data.bean

data class WeatherBean(val cityWeathers: Map<String, List<DailyWeatherBean>>)
