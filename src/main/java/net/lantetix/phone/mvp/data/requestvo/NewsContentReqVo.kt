package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * 新聞內文 request. country_code is sent only when set.
 */
class NewsContentReqVo : BaseReqVo() {

    var id: Long = 0

    var kind: Short = 0

    @SerializedName("country_code")
    var countryCode: String? = null
}
