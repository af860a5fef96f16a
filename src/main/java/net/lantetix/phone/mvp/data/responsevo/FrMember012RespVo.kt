/*
 * Carries a token string, and getToken() returns an empty string when none was set.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrMember012RespVo : BaseRespVo() {

    private var token: String? = null

    fun setToken(token: String?) {
        this.token = token
    }

    fun getToken(): String {
        return token ?: ""
    }
}
