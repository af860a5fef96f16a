/*
 * Identifies a vote record by event, vote, partner and account; all fields are fixed at
 * construction.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * Only date has no annotation, so Gson writes it as date.
 */
class NEVoteRecordReqVo(
        @SerializedName("e_id")
        val eventId: Long,
        @SerializedName("vote_id")
        val voteId: Long,
        @SerializedName("partner_id")
        val partnerId: String,
        @SerializedName("partner_hash")
        val partnerHash: String,
        @SerializedName("acc")
        val account: String,
        val date: String) : BaseReqVo()
