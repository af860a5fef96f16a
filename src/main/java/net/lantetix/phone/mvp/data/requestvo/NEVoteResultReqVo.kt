/*
 * Same identifying fields as NEVoteRecordReqVo, plus a part id sent as part_id.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * partnerId, partnerHash and account go out under the keys partner_id, partner_hash and acc.
 */
class NEVoteResultReqVo(
        @SerializedName("e_id")
        val eventId: Long,
        @SerializedName("vote_id")
        val voteId: Long,
        @SerializedName("part_id")
        val partId: Long,
        @SerializedName("partner_id")
        val partnerId: String,
        @SerializedName("partner_hash")
        val partnerHash: String,
        @SerializedName("acc")
        val account: String,
        val date: String) : BaseReqVo()
