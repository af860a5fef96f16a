package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * 廣告列表 request: the ad type ("flip", "list" ...) of one sub menu.
 */
class AdListReqVo : BaseReqVo() {

    var type: String = ""

    @SerializedName("submenu_id")
    var subMenuId: Long = 0
}
