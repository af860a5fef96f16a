/*
 * Works out a vote event's status and keeps per-user vote tallies in the event preference. Each
 * vote id maps to one JSON VoteHistoryBean whose records are keyed by userId and vote type, such
 * as '42_daily'. Every public call loads that JSON fresh, and putVoteRecord is the only one that
 * writes it back. Event status compares a GMT+8 shifted clock with the event's start and end
 * times.
 */
package net.lantetix.phone.mvp.model

import java.util.Calendar
import java.util.TimeZone
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.VoteHistoryBean
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.util.JsonUtils

/**
 * Model for vote feature,
 *
 * - store and retrieve vote count in preferences.
 */
class VoteModel(logTag: String, private val preference: IEtPreference = ProviderRegistry.preference) : BaseModel(logTag), VoteModel2 {

    // 查詢票選活動進行狀態，1可投票，2為只能看結果，其他為無效
    override fun getVoteCount(voteInfoBean: NEInfoBean.NEVoteInfoBean): Int {
        // A non-positive max, start time or end time makes the event invalid, so the result is 0.
        if (voteInfoBean.max <= 0 ||
                voteInfoBean.startTime <= 0 ||
                voteInfoBean.endTime <= 0) {
            return 0
        }

        val currentTime = taipeiCalendar
        val serverCalendar = Calendar.getInstance(DateTimeHelper.TIMEZONE_GMT8, DateTimeHelper.LOCALE_TAIWAN)

        return when {
            // Both checks are strict: at exactly the start time the result is 0, and at exactly
            // the end time it is 2.
            isStarted(currentTime, serverCalendar, voteInfoBean.startTime) -> when {
                isNotEnded(currentTime, serverCalendar, voteInfoBean.endTime) -> 1
                else -> 2
            }
            else -> 0
        }
    }

    override fun getVoteRecords(voteId: Long, bean: MemberXFixedBean, voteType: String): Map<Long, Int> {
        val history = loadVoteData(voteId)
        val key = buildVoteKey(bean, voteType)


        val voteRecordBean = findOption(history, key)
        voteRecordBean?.let {
            val voteBeenList = voteRecordBean.voteBeanList
            // If a participant appears twice in a record, the later entry's count wins.
            return voteBeenList.associate { it.participantId to it.voteCount }
        }
        return mapOf()
    }

    override fun putVoteRecord(voteId: Long, bean: MemberXFixedBean, voteType: String, participantId: Long, votes: Int) {


        val history = loadVoteData(voteId)
        val key = buildVoteKey(bean, voteType)

        applyVote(history, key, participantId, votes)


        // When serialization yields null, the vote is dropped and the stored history stays as it
        // was.
        JsonUtils.toJson(history)?.let {
            preference.getEventPreference().setVoteHistory(voteId, it)
        }
    }

    override fun countVotes(voteId: Long, bean: MemberXFixedBean, voteType: String): Int {
        val history = loadVoteData(voteId)
        val key = buildVoteKey(bean, voteType)
        return sumVotes(history, key)
    }

    private fun loadVoteData(voteId: Long): VoteHistoryBean {
        var history: VoteHistoryBean? = null

        val data = preference.getEventPreference().getVoteHistory(voteId).orEmpty()
        if (data.isNotBlank()) {
            history = JsonUtils.fromJson(data, VoteHistoryBean::class.java)
        }

        // Blank data, or JSON that parses to null, starts an empty history.
        if (history == null) {
            history = VoteHistoryBean()
        }

        return history
    }

    private fun findOption(history: VoteHistoryBean, key: String): VoteHistoryBean.VoteRecordBean? {
        return history.voteRecordBeanList.find { it.key == key }
    }

    private fun applyVote(history: VoteHistoryBean, key: String, participantId: Long, votes: Int) {
        var voteRecord = findOption(history, key)
        if (voteRecord == null) {
            voteRecord = VoteHistoryBean.VoteRecordBean(key)
            history.voteRecordBeanList.add(voteRecord)
        }

        var voteBean = voteRecord.voteBeanList.find { it.participantId == participantId }
        if (voteBean == null) {
            voteBean = VoteHistoryBean.VoteBean(participantId, votes)
            voteRecord.voteBeanList.add(voteBean)
        } else {
            // Votes accumulate, so putting 2 and then 3 for one participant stores 5.
            voteBean.voteCount = voteBean.voteCount + votes
        }
        logger.info("[addVote] key: $key, participantId: $participantId, count: $votes, result: ${voteBean.voteCount}")
    }

    private fun sumVotes(history: VoteHistoryBean, key: String): Int {
        logger.info("[getVoteTotalCount] key: $key")
        var count = 0
        val vr = findOption(history, key)
        // A key with no record counts as 0.
        vr?.let {
            for (bean in vr.voteBeanList) {
                count += (bean.voteCount)
            }
        }
        return count
    }

    private val taipeiCalendar: Calendar
        get() {
            val currentCalendar = Calendar.getInstance()
            val currentTime = currentCalendar.timeInMillis
            // Shifts the instant by the gap between GMT+8 and the device zone, so on a GMT+0
            // device the millis move forward by 28,800,000. The after and before checks then
            // compare these shifted millis with the raw start and end times.
            val compensationTime = TimeZone.getTimeZone("GMT+8").getOffset(currentTime) - TimeZone.getDefault().getOffset(currentTime)
            val taipeiTime = currentTime + compensationTime
            currentCalendar.timeInMillis = taipeiTime
            return currentCalendar
        }

    private fun isStarted(currentTime: Calendar, serverCalendar: Calendar, startTime: Long): Boolean {
        // This reuses the caller's calendar, so isNotEnded overwrites the start time set here.
        serverCalendar.timeInMillis = startTime
        return currentTime.after(serverCalendar)
    }

    private fun isNotEnded(currentTime: Calendar, serverCalendar: Calendar, endTime: Long): Boolean {
        serverCalendar.timeInMillis = endTime
        return currentTime.before(serverCalendar)
    }

    private fun buildVoteKey(bean: MemberXFixedBean, voteType: String):String{
        return "${bean.userId}_$voteType"
    }
}
