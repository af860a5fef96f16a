/*
 * Holds a nullable binded flag, and isBinded() treats a missing value as false.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrMember014RespVo : BaseRespVo() {
    private var isBinded: Boolean? = null

    fun setBinded(isBinded: Boolean?) {
        this.isBinded = isBinded
    }

    fun isBinded(): Boolean {
        return isBinded ?: false
    }

}
