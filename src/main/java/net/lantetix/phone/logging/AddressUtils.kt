/*
 * Turns an Address into a CityCodeTable city code, trying the postal code first and then the area
 * names.
 */
package net.lantetix.phone.logging

import android.location.Address
import net.lantetix.phone.modules.CityCodeTable

fun Address.resolveCityName(): String {
    val cityCodeTable = CityCodeTable()
    var cityCode = "unknown"
    try {
        // A null or non-numeric postalCode throws NumberFormatException, which is caught, leaving
        // "unknown".
        cityCode = cityCodeTable.getAreaCode(Integer.parseInt(postalCode))
    } catch (e: NumberFormatException) {
        // 郵遞區號無法解析時改用縣市名稱查詢
    }
    if ("unknown" == cityCode) {
        cityCode = cityCodeTable.getCityCode(
            when {
                // subAdminArea takes precedence over adminArea, and if both are blank an empty
                // string is looked up.
                !subAdminArea.isNullOrBlank() -> subAdminArea!!
                !adminArea.isNullOrBlank() -> adminArea!!
                else -> ""
            }
        )
    }
    return cityCode
}
