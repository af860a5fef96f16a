package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Class that contains info of an extended member key.
 */
class MemberXExtendKeyRespVo {

    /**
     * Account info of associated with member.
     */
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    /**
     * Nested account info. Each field reads as an empty string when the JSON omits it or sends
     * null, so callers never see null from these getters.
     */
    class UserInfo {

        /**
         * Unique id of an account associated with member.
         */
        @SerializedName("mid")
        var memberId: String? = null
            get() = field ?: ""

        /**
         * Name of an account associated with member.
         */
        @SerializedName("acc")
        var account: String? = null
            get() = field ?: ""

        /**
         * Account token of the account associated with member.
         */
        @SerializedName("acc_token")
        var accountToken: String? = null
            get() = field ?: ""

    }

}
