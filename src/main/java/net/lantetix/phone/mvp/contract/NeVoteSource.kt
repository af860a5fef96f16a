package net.lantetix.phone.mvp.contract

import io.reactivex.Completable
import net.lantetix.phone.mvp.data.bean.NEInfoBean.NEVoteInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeVoteSource {

    fun loadVoteStatus(voteInfo: NEVoteInfoBean?): Completable

    fun vote(voteInfo: NEVoteInfoBean?, participant: NEParticipantBean): Completable

    /**
     * May return null, while getVoteCount returns a plain Int.
     */
    fun getVoteRank(voteInfo: NEVoteInfoBean?): Int?

    /**
     * Without vote info the input list is returned unchanged.
     */
    fun filterVoted(voteInfo: NEVoteInfoBean?, participants: List<NEParticipantBean>): List<NEParticipantBean>

    fun getVoteCount(voteInfo: NEVoteInfoBean?): Int

}
