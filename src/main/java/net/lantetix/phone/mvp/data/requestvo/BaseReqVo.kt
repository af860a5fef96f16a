package net.lantetix.phone.mvp.data.requestvo

import net.lantetix.phone.AppConstants

/**
 * API 請求共用欄位
 *
 */
open class BaseReqVo {
    /**
     * Gson serializes these private fields in every subclass, such as ConfigReqVo.
     */
    private val os = "android" // OS 類型

    private val ver: Int? = AppConstants.requestCode // 程式版號


    private val dev = "online" // 正式版
}
