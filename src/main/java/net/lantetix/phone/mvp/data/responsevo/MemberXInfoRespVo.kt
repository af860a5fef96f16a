package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Member profile as deserialized by Gson. Every getter substitutes a default for an absent or null
 * value, except address, which stays null and must be checked.
 */
class MemberXInfoRespVo {

    /**
     * JSON key "mid". A missing id reads as an empty string, so test for emptiness rather than
     * null.
     */
    @SerializedName("mid")
    var memberId: String? = null
        get() = field ?: ""

    /**
     * JSON key "login_bind_ask". Absent or null reads as false.
     */
    @SerializedName("login_bind_ask")
    var isPhoneVerificationInNeed: Boolean? = null
        get() = field ?: false

    /**
     * Nick name of the user.
     */
    var nickname: String? = null
        get() = field ?: ""

    /**
     * Gender of the user.
     */
    var sex: String? = null
        get() = field ?: "n"

    /**
     * Email of the user.
     */
    var email: String? = null
        get() = field ?: ""

    /**
     * Birth year of the user.
     */
    var year: String? = null
        get() = field ?: ""

    /**
     * Birth month of the user.
     */
    @SerializedName("mon")
    var month: String? = null
        get() = field ?: ""

    /**
     * Birth day of the user.
     */
    var day: String? = null
        get() = field ?: ""

    /**
     * Name of the user.
     */
    var name: String? = null
        get() = field ?: ""

    /**
     * Phone number of the user.
     */
    var phone: String? = null
        get() = field ?: ""

    /**
     * JSON key "reg_src". Reads as an empty string when absent.
     */
    @SerializedName("reg_src")
    var registerSource: String? = null
        get() = field ?: ""

    /**
     * JSON key "member_level". Absent reads as 0, while member_version below defaults to 1, so a
     * missing level cannot be told apart from a level sent as 0.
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
     * Address of the user.
     */
    var address: Address? = null

    /**
     * Interest of the user.
     */
    @SerializedName("emotion")
    var interest: String? = null
        get() = field ?: ""

    /**
     * Education of the user.
     */
    @SerializedName("educational")
    var education: String? = null
        get() = field ?: ""

    /**
     * Address information of the user. Contains zip code, city, district, detailed address, etc.
     */
    class Address {

        /**
         * Zip code of the user's address.
         */
        @SerializedName("zipcode")
        var zipCode: String? = null
            get() = field ?: ""

        /**
         * Area of the user's address.
         */
        var area: Int? = null
            get() = field ?: 35

        /**
         * Country of the user's address.
         */
        @SerializedName("region")
        var country: Int? = null
            get() = field ?: 1

        /**
         * City of the user's address.
         */
        @SerializedName("county")
        var city: String? = null
            get() = field ?: ""

        /**
         * District of the user's address.
         */
        var district: String? = null
            get() = field ?: ""

        /**
         * Detailed address of the user's address.
         */
        @SerializedName("addr")
        var address: String? = null
            get() = field ?: ""

    }

    /**
     * Country code of the phone number that has most recently been validated.
     */
    @SerializedName("vali_region_code")
    var validatedCountryCode: String? = null
        get() = field ?: "TW"

    /**
     * Non-parsed phone number that is most recently been validated.
     */
    @SerializedName("vali_phone")
    var validatedPhoneNumber: String? = null
        get() = field ?: ""

    /**
     * Telephone region code of the phone number that is most recently validated.
     */
    @SerializedName("vali_phone_region")
    var validatedPhoneRegion: String? = null
        get() = field ?: ""

    /**
     * URL of the user's photo.
     */
    @SerializedName("picture_url")
    var pictureUrl: String? = null
        get() = field ?: ""
}
