package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Class that contains info of a logged-in user.
 */
class MemberXLoginRespVo {

    /**
     * Account info of associated with member.
     */
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    /**
     * Nested user info of the login response. Shared keys use the same defaults as
     * MemberXInfoRespVo, so values read from either response agree when fields are missing.
     */
    class UserInfo {

        /**
         * Account token that belongs to the user.
         */
        @SerializedName("acc_token")
        var accountToken: String? = null
            get() = field ?: ""

        /**
         * Nickname of the user of associated user ID.
         */
        var nickname: String? = null
            get() = field ?: ""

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
         * Absent or null login_bind_ask reads as false.
         */
        @SerializedName("login_bind_ask")
        var isPhoneVerificationInNeed: Boolean? = null
            get() = field ?: false

        /**
         * Absent member_level reads as 0. member_version defaults to 1 instead.
         */
        @SerializedName("member_level")
        var memberLevel: Int? = null
            get() = field ?: 0

        /**
         * Version of the member.
         */
        @SerializedName("member_version")
        var memberVersion: Int? = null
            get() = field ?: 1

        /**
         * URL of the user's photo.
         */
        @SerializedName("picture_url")
        var pictureUrl: String? = null
            get() = field ?: ""
    }

}
