@file:JvmName("DailyWeatherKt")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.WeatherRespVo
import net.lantetix.phone.mvp.data.responsevo.toDailyWeatherBean

/**
 * 嘗試取得一個 [DailyWeatherBean],
 * 若此時 [List]<[DailyWeatherBean]> 不存在任何資料, 則嘗試建立一個預設的 [DailyWeatherBean] 給消費者使用.
 *
 * @return 對於 [List]<[DailyWeatherBean]> 最後用來給消費者的 [DailyWeatherBean]
 */
fun List<DailyWeatherBean>.firstOrDefaultWeather(): DailyWeatherBean {
    // An empty list yields a bean built from a default DailyWeatherRespVo, so callers always get a
    // bean.
    return if (size > 0) this[0] else WeatherRespVo.DailyWeatherRespVo().toDailyWeatherBean()
}
