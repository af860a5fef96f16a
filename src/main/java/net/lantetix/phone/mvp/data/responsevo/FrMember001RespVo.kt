/*
 * Extends BaseMemberRespVo with a single renewPswd flag.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrMember001RespVo : BaseMemberRespVo(){

    /**
     * Gson fills this from the renewPswd key. isRenewPswd() returns false when the key is absent
     * or null.
     */
    @SerializedName("renewPswd")
    private var isRenewPswd: Boolean? = null

    fun setRenewPswd(isRenewPswd: Boolean?) {
        this.isRenewPswd = isRenewPswd
    }

    fun isRenewPswd(): Boolean {
        return isRenewPswd ?: false
    }
}
