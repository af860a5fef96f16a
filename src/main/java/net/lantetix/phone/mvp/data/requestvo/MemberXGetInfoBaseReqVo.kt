/*
 * Holds the method name plus the partner id, hash and account shared by member account requests.
 * It hands the whole instance, subclass fields included, to UrlBuilder.toJson.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

import net.lantetix.phone.util.UrlBuilder

open class MemberXGetInfoBaseReqVo(
        var method: String,
        @SerializedName("partner_id") var partnerId: String,
        @SerializedName("partner_hash") var partnerHash: String,
        @SerializedName("acc") var account: String) {
    fun toJsonString(): String {
        return UrlBuilder.toJson(this)
    }
}
