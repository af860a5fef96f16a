/*
 * Gson-mapped vote history: a list of records, each with a key and the per-participant vote counts
 * filed under it.
 */
package net.lantetix.phone.mvp.data.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Both lists default to empty mutable ArrayLists, so callers can add records and votes after
 * construction.
 */
data class VoteHistoryBean(
    @SerializedName("vote_record")
    val voteRecordBeanList: MutableList<VoteRecordBean> = ArrayList()
) {

    override fun toString(): String = "NEVoteHistoryBean(voteRecordBeanList=$voteRecordBeanList)"

    data class VoteRecordBean(
        val key: String,
        @SerializedName("vote")
        val voteBeanList: MutableList<VoteBean> = ArrayList()
    )

    data class VoteBean(
        @SerializedName("participant_id")
        val participantId: Long,
        @SerializedName("vote_count")
        var voteCount: Int
    )
}
