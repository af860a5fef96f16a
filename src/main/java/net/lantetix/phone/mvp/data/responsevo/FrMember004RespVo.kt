/*
 * Holds a member's profile, as Gson fills it: an address object plus name, contact, birthday, sex,
 * avatar and status fields. Every getter except the public address property replaces null with a
 * default (an empty string, false, or SEX_NOT_SET). Callers therefore get usable values even when
 * the JSON omits a field. toString reads the fields through those getters, so missing values print
 * as their defaults rather than null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrMember004RespVo : BaseRespVo() {

    /**
     * Public and nullable with no default applied, so callers must check it before use.
     */
    var address: AddressRespVo? = null

    private var name: String? = null
    fun setName(name: String?) {
        this.name = name
    }

    fun getName(): String {
        return name ?: ""
    }

    private var email: String? = null
    fun setEmail(email: String?) {
        this.email = email
    }

    fun getEmail(): String {
        return email ?: ""
    }

    private var nickName: String? = null
    fun setNickName(nickName: String?) {
        this.nickName = nickName
    }

    fun getNickName(): String {
        return nickName ?: ""
    }

    private var birthday: String? = null
    fun setBirthday(birthday: String?) {
        this.birthday = birthday
    }

    fun getBirthday(): String {
        return birthday ?: ""
    }

    private var sex: Int? = null
    fun setSex(sex: Int?) {
        this.sex = sex
    }

    /**
     * Returns the stored code, or SEX_NOT_SET (-1) when unset; SEX_MALE is 0 and SEX_SEMALE is 1.
     */
    fun getSex(): Int {
        return sex ?: SEX_NOT_SET
    }

    private var avatarUrl: String? = null
    fun setAvatarUrl(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
    }

    /**
     * Declared nullable, but the fallback to an empty string means it never returns null.
     */
    fun getAvatarUrl(): String? {
        return avatarUrl ?: ""
    }

    private var mobile: String? = null
    fun setMobile(mobile: String?) {
        this.mobile = mobile
    }

    fun getMobile(): String {
        return mobile ?: ""
    }

    /**
     * The SerializedName binds this field to the defaultAvatar key, whose name differs from the
     * field's.
     */
    @SerializedName("defaultAvatar")
    private var isDefaultAvatar: Boolean? = null

    fun setDefaultAvatar(defaultAvatar: Boolean?) {
        isDefaultAvatar = defaultAvatar
    }

    fun isDefaultAvatar(): Boolean {
        return isDefaultAvatar ?: false
    }

    private var isActive: Boolean? = null

    fun setActive(isActive: Boolean?) {
        this.isActive = isActive
    }

    fun isActive(): Boolean {
        return isActive ?: false
    }

    /**
     * address prints through its own toString, and every other field prints through its getter.
     */
    override fun toString(): String {
        return "FrMember004RespVo{" +
                "address=" + address +
                ", name='" + getName() + '\''.toString() +
                ", email='" + getEmail() + '\''.toString() +
                ", nickName='" + getNickName() + '\''.toString() +
                ", birthday='" + getBirthday() + '\''.toString() +
                ", sex=" + getSex() +
                ", avatarUrl='" + getAvatarUrl() + '\''.toString() +
                ", mobile='" + getMobile() + '\''.toString() +
                ", defaultAvatar=" + isDefaultAvatar() +
                ", isActive=" + isActive() +
                '}'.toString()
    }

    companion object {
        const val SEX_MALE = 0
        const val SEX_SEMALE = 1
        const val SEX_NOT_SET = -1
    }
}
