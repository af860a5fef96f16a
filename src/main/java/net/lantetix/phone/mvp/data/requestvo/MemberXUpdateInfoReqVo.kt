/*
 * Carries profile fields for an update, with Gson renaming several of them to the server's keys,
 * such as month to "mon" and interest to "emotion". address is a nested object with its own
 * renamed keys.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * Profile update request. The keys match those of the member info response; fields left null are
 * not sent.
 */
class MemberXUpdateInfoReqVo(method: String,
                             partnerId: String,
                             partnerHash: String,
                             account: String) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    var email: String? = null
    var nickname: String? = null
    var name: String? = null
    var year: String? = null
    @SerializedName("mon")
    var month: String? = null
    var day: String? = null
    var sex: String? = null
    @SerializedName("emotion")
    var interest: String? = null
    @SerializedName("educational")
    var education: String? = null
    var address: Address? = null

    class Address {
        @SerializedName("zipcode")
        var zipCode: String? = null
        /**
         * area and country are sent as numbers and the other address parts as strings; any of them
         * may be null.
         */
        var area: Int? = null
        @SerializedName("region")
        var country: Int? = null
        @SerializedName("county")
        var city: String? = null
        var district: String? = null
        @SerializedName("addr")
        var address: String? = null
    }
}
