/*
 * Open base class extended by FrMember005RespVo and FrMember006RespVo. It adds to BaseMemberRespVo
 * a binded flag, filled from the binded key, that reads false when absent.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

open class SocialRespVo : BaseMemberRespVo() {

    @SerializedName("binded")
    private var isBinded: Boolean? = null
    fun setBinded(isBinded: Boolean?) {
        this.isBinded = isBinded
    }

    fun isBinded(): Boolean {
        return isBinded ?: false
    }
}
