/*
 * A value pair of remaining votes before and after a vote, where the earlier count may be unknown
 * and stored as null.
 */
package net.lantetix.phone.mvp.data.bean

/**
 * 描述投票前後剩餘可投票數的變化
 */
class VoteState(
    // 原來剩餘投票次數
    val from: Int?,
    // 最新剩餘投票次數
    val to: Int
) {
    /**
     * Two nulls in from count as equal, while null and 0 do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoteState) return false

        if (from != other.from) return false
        if (to != other.to) return false

        return true
    }

    override fun hashCode(): Int {
        // A null from hashes like 0, so from=null,to=3 and from=0,to=3 both give 3 and collide,
        // although equals still tells them apart.
        var result = from ?: 0
        result = 31 * result + to
        return result
    }

    override fun toString(): String {
        return "NEVoteState(" +
            "from=$from, " +
            "to=$to" +
            ")"
    }
}
