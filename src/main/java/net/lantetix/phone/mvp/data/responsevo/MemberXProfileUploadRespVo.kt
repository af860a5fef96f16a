/*
 * Gson maps a response's picture_url field onto this one-property class.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class MemberXProfileUploadRespVo {

    /**
     * A missing or null value reads back as an empty string.
     */
    @SerializedName("picture_url")
    var pictureUrl: String? = null
        get() = field ?: ""

}
