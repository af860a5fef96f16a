/*
 * Adds a favorite id to the method, partner and account fields passed up to
 * MemberXGetInfoBaseReqVo.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXUpdateBookmarkReqVo(
        method: String,
        partnerId: String,
        partnerHash: String,
        account: String,
        @SerializedName("favorite_id")
        val favoriteId: Long) : MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    /**
     * Optional and assigned after construction; sent under the key sub3_id.
     */
    @SerializedName("sub3_id")
    var firstVideoCreateTimeSec: Long? = null

}
