/*
 * Carries an active flag, and isActive() reports false when it was never set.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrMember020RespVo : BaseRespVo() {
    private var isActive: Boolean? = null

    fun setActive(isActive: Boolean?) {
        this.isActive = isActive
    }

    fun isActive(): Boolean {
        return isActive ?: false
    }
}
