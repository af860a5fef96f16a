/*
 * Carries an avatar URL, and getAvatarUrl() turns a missing value into an empty string.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrMember015RespVo : BaseRespVo() {
    private var avatarUrl: String? = null
    fun setAvatarUrl(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
    }

    fun getAvatarUrl(): String{
        return avatarUrl ?: ""
    }
}
