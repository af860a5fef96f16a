package net.lantetix.phone.mvp.contract

import net.lantetix.phone.mvp.data.bean.NEInfoBean.NEVoteInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeVoteSource {

    fun loadVoteStatus(voteInfo: NEVoteInfoBean): io.c.b_2

    fun vote(voteInfo: NEVoteInfoBean, participant: NEParticipantBean): io.c.b_2

    /**
     * Returns a plain Int, while getVoteCount may return null.
     */
    fun getVoteRank(voteInfo: NEVoteInfoBean): Int

    /**
     * The result may be null even though the input list is not.
     */
    fun filterVoted(voteInfo: NEVoteInfoBean, participants: List<NEParticipantBean>): List<NEParticipantBean>?

    fun getVoteCount(voteInfo: NEVoteInfoBean): Int?

}
