/*
 * Immutable record of which part a member voted for within an eId and voteId, compared by value
 * across all four fields.
 */
package net.lantetix.phone.mvp.data.bean

/**
 * 描述投票結果
 */
class VoteResultBean(
    // 投票 id
    private val eId: Long,
    private val voteId: Long,
    // 被投票作品 id
    private val partId: Long,
    // 會員 ID
    private val memberId: String
) {
    /**
     * The check is done in field order and stops at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoteResultBean) return false

        if (eId != other.eId) return false
        if (voteId != other.voteId) return false
        if (partId != other.partId) return false
        if (memberId != other.memberId) return false

        return true
    }

    /**
     * Uses the usual multiply-by-31 chaining over the same fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = eId.hashCode()
        result = 31 * result + voteId.hashCode()
        result = 31 * result + partId.hashCode()
        result = 31 * result + memberId.hashCode()
        return result
    }

    /**
     * The printed name has an NE prefix that the class name lacks.
     */
    override fun toString(): String {
        return "NEVoteResultBean(" +
            "eId=$eId, " +
            "voteId=$voteId, " +
            "partId=$partId, " +
            "memberId=$memberId" +
            ")"
    }

}
