/*
 * Holds a binded flag, read from the binded key, and an optional nested SocialRespVo. The nested
 * class is separate from the top-level SocialRespVo: it has no binded flag, and its type, id and
 * name getters return empty strings when values are missing.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class FrMember009RespVo : BaseRespVo() {
    @SerializedName("binded")
    private var isBinded: Boolean? = null

    fun setBinded(isBinded: Boolean?) {
        this.isBinded = isBinded
    }

    fun isBinded(): Boolean {
        return isBinded ?: false
    }

    /**
     * Left null when absent, so callers must check it first.
     */
    var socialMedia: SocialRespVo? = null

    class SocialRespVo {
        private var type: String? = null
        fun setType(type: String?) {
            this.type = type
        }

        fun getType(): String {
            return type ?: ""
        }

        private var id: String? = null
        fun setId(id: String?) {
            this.id = id
        }

        fun getId(): String {
            return id ?: ""
        }

        private var name: String? = null
        fun setName(name: String?) {
            this.name = name
        }

        fun getName(): String {
            return name ?: ""
        }
    }
}
