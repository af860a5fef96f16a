/*
 * Records one member's vote count for a given eId and voteId, together with the maximum allowed.
 * Value equality and the hash cover all five fields, including the mutable votes.
 */
package net.lantetix.phone.mvp.data.bean

/**
 * 描述投票記錄或是狀態
 */
class VoteRecordBean(
    // 投票 eId
    private val eId: Long,
    private val voteId: Long,
    // 會員 ID
    private val memberId: String,
    votes: Int,
    // 最大可投票數
    private val max: Int
) {

    /**
     * The only mutable field. Changing it changes both equals and hashCode, so an instance that is
     * changed while stored in a hash-based set or map can no longer be found there.
     */
    var votes: Int = votes

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoteRecordBean) return false

        if (eId != other.eId) return false
        if (voteId != other.voteId) return false
        if (memberId != other.memberId) return false
        if (votes != other.votes) return false
        if (max != other.max) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eId.hashCode()
        result = 31 * result + voteId.hashCode()
        result = 31 * result + memberId.hashCode()
        // Int fields are added directly, while Long and String fields contribute through hashCode.
        result = 31 * result + votes
        result = 31 * result + max
        return result
    }

    /**
     * The printed name carries an NE prefix that the class name does not have.
     */
    override fun toString(): String {
        return "NEVoteRecordBean(" +
            "eId=$eId, " +
            "voteId=$voteId, " +
            "memberId=$memberId, " +
            "votes=$votes, " +
            "max=$max" +
            ")"
    }
}
