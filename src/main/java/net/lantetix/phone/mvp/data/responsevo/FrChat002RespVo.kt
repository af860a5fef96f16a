/*
 * Extends BaseRespVo with a token and two flags that Gson reads from the keys token, createFail
 * and newMember. Each getter turns null into an empty string or false, so an absent flag reads as
 * false.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrChat002RespVo : BaseRespVo() {
    fun getToken(): String? {
        return if (token == null) "" else token
    }

    fun setToken(token: String?) {
        this.token = token
    }

    private var token: String? = null

    fun isCreateFail(): Boolean? {
        return if (isCreateFail == null) false else isCreateFail
    }

    fun setCreateFail(isCreateFail: Boolean?) {
        this.isCreateFail = isCreateFail
    }

    @SerializedName("createFail")
    private var isCreateFail: Boolean? = null

    fun isNewMember(): Boolean? {
        return if (isNewMember == null) false else isNewMember
    }

    fun setNewMember(isNewMember: Boolean?) {
        this.isNewMember = isNewMember
    }

    @SerializedName("newMember")
    private var isNewMember: Boolean? = null
}
