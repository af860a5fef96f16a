/*
 * Tracks voting for one event. It syncs the member's daily vote count with the server, posts votes
 * and sets on each participant whether the logged-in member may vote. Local vote records go
 * through the vote model, keyed by event, member and the current date string, so a new day reads a
 * fresh key. getVoteRank derives the remaining votes from those local records, and applyCanVote
 * combines that with each participant's own count. vote writes a local record and then refreshes
 * the voted participant's flag.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Completable
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.contract.NeVoteSource
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.model.VoteModel
import net.lantetix.phone.mvp.model.VoteModel2
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry

class EventVoteRepository(
    logTag: String,
    private val eventId: Long,
    private val eventApiModel: NewsEventApi = EventApi(EventVoteRepository::class.java.simpleName),
    private val voteModel: VoteModel2 = VoteModel(EventVoteRepository::class.java.simpleName),
    private val member: IEtMemberX = ProviderRegistry.memberX
) : BaseRepository(logTag),
    NeVoteSource {
    private val dateTimeManager = DateTimeHelper("yyyyMMdd")
    /**
     * This is recomputed on every read, so calls made around midnight can use different days. The
     * yyyyMMdd format gives one key per day.
     */
    private val currentDateString: String
        get() = dateTimeManager.formatTime(DateTimeHelper.getCurrentTimeInMillis())

    override fun getVoteCount(bean: NEInfoBean.NEVoteInfoBean?): Int {
        return bean?.let {
            voteModel.getVoteCount(it)
        } ?: 0
    }

    override fun loadVoteStatus(bean: NEInfoBean.NEVoteInfoBean?): Completable {
        return bean?.let {
            // Returning from inside let exits loadVoteStatus itself, so a logged-out member gets
            // an error and the server is never called.
            if (!member.isLoggedIn) return Completable.error(Throwable("need member login"))

            val date = currentDateString
            eventApiModel.submitEntry(eventId, bean.id, member.fixedBean, date)
                .doOnSuccess { voteRecord ->
                    val serverVoteNum = voteRecord.votes
                    val localVoteNum = voteModel.countVotes(eventId, member.fixedBean, date)
                    // Example: server 3 and local 1 gives a difference of 2, written under
                    // participant id 0 so the local count reaches the server's. Server 0 and local
                    // 0 writes a zero record. When local is above server, nothing is written.
                    val diffVoteNum = serverVoteNum - localVoteNum

                    logger.debug("[getVoteListFromServer] server: $serverVoteNum, local: $localVoteNum")
                    if (diffVoteNum > 0) {
                        voteModel.putVoteRecord(eventId, member.fixedBean, date, 0, diffVoteNum)
                    } else if (localVoteNum == 0) {
                        voteModel.putVoteRecord(eventId, member.fixedBean, date, 0, 0)
                    }
                }
                .toCompletable()
        } ?: let {
            Completable.error(Throwable("voteInfo is null"))
        }
    }

    fun applyVoteState(
        voteInfo: NEInfoBean.NEVoteInfoBean?,
        participant: NEParticipantBean
    ): NEParticipantBean {
        // Without vote info the participant comes back untouched. Otherwise it is changed in place
        // and the same instance is returned.
        voteInfo ?: return participant
        applyCanVote(
            participant = participant,
            voteInfo = voteInfo,
            votedMap = getVoteCountMap(member.fixedBean),
            rank = getVoteRank(voteInfo)
        )
        return participant
    }

    override fun filterVoted(
        bean: NEInfoBean.NEVoteInfoBean?,
        participantList: List<NEParticipantBean>
    ): List<NEParticipantBean> {
        bean ?: let {
            logger.info("[syncParticipantVoteStateList] voteInfo is exist: false")
            return participantList
        }

        if (participantList.isNotEmpty()) {
            // The map and rank are fetched once for the whole list rather than once per
            // participant.
            val votedMap = getVoteCountMap(member.fixedBean)
            val rank = getVoteRank(bean)

            participantList.forEach { participant ->
                applyCanVote(
                    participant = participant,
                    voteInfo = bean,
                    votedMap = votedMap,
                    rank = rank
                )
            }
        }

        return participantList
    }

    private fun applyCanVote(
        participant: NEParticipantBean,
        voteInfo: NEInfoBean.NEVoteInfoBean,
        votedMap: Map<Long, Int>,
        rank: Int?
    ) {
        val pid = participant.id
        val voted = votedMap[pid] ?: 0

        // Example: logged in, rank 2, one vote already for this participant, isRepeat false gives
        // false, and with isRepeat true gives true. Logged-out members always get true. A null
        // rank counts as 0, which blocks voting.
        participant.canVote = if (!member.isLoggedIn) {
            true
        } else {
            val rank = rank ?: 0
            val canVoteFirst = voted == 0
            val canVoteRepeat = voteInfo.isRepeat
            (rank > 0) && (canVoteFirst || canVoteRepeat)
        }
    }

    private fun getVoteCountMap(bean: MemberXFixedBean): Map<Long, Int> {
        val date = currentDateString
        return voteModel.getVoteRecords(eventId, bean, date)
    }

    override fun vote(bean: NEInfoBean.NEVoteInfoBean?, participant: NEParticipantBean): Completable {
        return bean?.let {
            if (!member.isLoggedIn) return Completable.error(Throwable("need member login"))

            val date = currentDateString
            eventApiModel.postVoteToServer(eventId, bean.id, member.fixedBean, date, participant.id)
                .doOnSuccess { result ->
                    logger.debug("[postVoteToServer] success -> $result, pid: ${participant.id}")
                    voteModel.putVoteRecord(eventId, member.fixedBean, date, participant.id)
                    // This runs after the local record is written, so the map and rank it reads
                    // include this vote.
                    applyVoteState(bean, participant)
                }
                .doOnError { error ->
                    logger.info("[postVoteToServer] error -> $error")
                }
                .toCompletable()
        } ?: let {
            Completable.error(Throwable("voteInfo is null"))
        }
    }

    override fun getVoteRank(bean: NEInfoBean.NEVoteInfoBean?): Int? {
        bean ?: return null
        val date = currentDateString
        val localVoteNum = voteModel.countVotes(eventId, member.fixedBean, date)
        // Example: max 5 with 3 local votes today gives 2. With 7 local votes it gives -2, which
        // is clamped to 0.
        var available = bean.max - localVoteNum
        logger.debug("[getAvailableVoteCount] available: $available = ${bean.max} - $localVoteNum")
        if (available < 0)
            available = 0
        return available
    }
}
