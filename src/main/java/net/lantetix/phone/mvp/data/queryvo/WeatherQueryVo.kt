/*
 * Builds fixed weather query parameters: the platform name, the app's request code as the version,
 * and dev set to "online".
 */
package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap
import net.lantetix.phone.AppConstants

/**
 * 取得台灣氣象資訊
 */
internal class WeatherQueryVo : BaseQueryVo() {

    override fun getQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>(3)
        params.put("os", "android")
        params.put("ver", AppConstants.requestCode.toString())
        params.put("dev", "online")
        return params
    }

}
