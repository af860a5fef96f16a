package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean

/**
 *
 * Store a user's votes.
 *
 */
interface VoteModel2 {

    /**
     * Return all voted record of the specified member.
     *
     * @param newsId news id.
     * @param member member.
     * @param type vote type.
     *
     * @return key is vote id, value is vote count of this vote.
     */
    fun getVoteRecords(newsId: Long, member: MemberXFixedBean, type: String): Map<Long, Int>

    /**
     * Put vote record.
     *
     * @param newsId news id.
     * @param member member.
     * @param type vote type.
     * @param voteId vote id to vote.
     * @param value value to vote.
     */
    fun putVoteRecord(newsId: Long, member: MemberXFixedBean, type: String, voteId: Long, value: Int = 1)

    /**
     * Count all vote in this news.
     *
     * @param newsId news id.
     * @param member member.
     * @param type vote type.
     *
     * @return all vote.
     */
    fun countVotes(newsId: Long, member: MemberXFixedBean, type: String): Int

    /**
     * Get vote count of a vote.
     *
     * @param info a vote from server.
     *
     * @return vote count.
     */
    fun getVoteCount(info: NEInfoBean.NEVoteInfoBean): Int

    /**
     * Empty companion lets other code attach extension functions or properties that are called on
     * VoteModel2 itself, without needing an instance.
     */
    companion object

}
