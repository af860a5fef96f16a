/*
 * Holds one day's weather for a location as an adapter item of data type 80, with equality over
 * all seven constructor values. identifier is 0L for every instance, so it never tells two beans
 * apart; only equals does that.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem

/**
 * 描述一日的天氣狀況
 *
 * @param locationName 地點名稱
 * @param date 日期
 * @param temperature 溫度
 * @param maxTemperature 最大溫度
 * @param minTemperature 最小溫度
 * @param weatherStatus 天氣狀態
 * @param pm25 PM 2.5 指數
 */
class DailyWeatherBean(
    val locationName: String,
    val date: String,
    val temperature: Int,
    val maxTemperature: Int,
    val minTemperature: Int,
    val weatherStatus: Int,
    val pm25: Int
) : AdapterDataItem {

    override val adapterDataType: Int
        get() = 80

    /**
     * Defers to the AdapterDataItem default, so this override adds no behavior of its own.
     */
    override fun <T> getBean(): T {
        return super.getBean()
    }

    override val identifier: Long
        // do nothing, return default 0L
        get() = 0L

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Every constructor field must match, so two beans that differ only in pm25 are
            // unequal.
            other is DailyWeatherBean -> locationName == other.locationName
                    && date == other.date
                    && temperature == other.temperature
                    && maxTemperature == other.maxTemperature
                    && minTemperature == other.minTemperature
                    && weatherStatus == other.weatherStatus
                    && pm25 == other.pm25
            else -> false
        }
    }

    /**
     * Uses the usual 31-multiplier fold over the same fields and in the same order as equals, so
     * equal beans always hash alike; Int fields are added directly.
     */
    override fun hashCode(): Int {
        var result = locationName.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + temperature
        result = 31 * result + maxTemperature
        result = 31 * result + minTemperature
        result = 31 * result + weatherStatus
        result = 31 * result + pm25
        return result
    }

    override fun toString(): String {
        return "DailyWeatherBean(locationName=$locationName, date=$date, temperature=$temperature, maxTemperature=$maxTemperature, minTemperature=$minTemperature, weatherStatus=$weatherStatus, pm25=$pm25)"
    }

    companion object
}
