package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.WeatherBean

/**
 * 天氣預報用的 API。
 */
interface WeatherApi {
    /**
     * 取得單一頻道設定。
     *
     * @return  單一頻道設定。
     */
    fun fetchWeatherChannel(): Single<SingleChannelBean>

    /**
     * 取得天氣預報。
     *
     * @return  天氣資料。
     */
    fun fetchWeather(): Single<WeatherBean>
}
