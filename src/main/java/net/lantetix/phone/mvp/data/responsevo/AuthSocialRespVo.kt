/*
 * Holds id, type and token, each stored as nullable. Every getter turns a missing value into an
 * empty string, so callers never receive null.
 */
package net.lantetix.phone.mvp.data.responsevo

class AuthSocialRespVo {

    private var id: String? = null

    fun setId(id: String?) {
        this.id = id
    }

    fun getId(): String {
        return id ?: ""
    }

    private var type: String? = null

    fun setType(type: String?) {
        this.type = type
    }

    fun getType(): String {
        return type ?: ""
    }

    private var token: String? = null

    fun setToken(token: String?) {
        this.token = token
    }

    fun getToken(): String {
        return token ?: ""
    }

}
