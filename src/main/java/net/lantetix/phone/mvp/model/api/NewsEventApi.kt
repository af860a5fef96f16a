/*
 * Declares news-event calls as Singles keyed by eventId: event info, sections, videos,
 * participants, voting and live info. The vote calls also take the member and a date string.
 * loadLiveInfos is the only call that uses a callback.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.ChannelBean
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NEVideoListBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VoteRecordBean
import net.lantetix.phone.mvp.data.bean.VoteResultBean
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface NewsEventApi {

    fun getEventInfo(eventId: Long): io.reactivex.Single<NEInfoBean>

    fun getEventSections(eventId: Long): io.reactivex.Single<List<ChannelBean>>

    /**
     * Takes no category. getEventVideos narrows the result to a categoryId and returns the same
     * NEVideoListBean.
     */
    fun getEventVideoPage(eventId: Long): io.reactivex.Single<NEVideoListBean>

    fun getEventVideos(eventId: Long, categoryId: Long): io.reactivex.Single<NEVideoListBean>

    fun getEventVideo(eventId: Long, videoId: Long): io.reactivex.Single<VideoBean>


    fun getParticipants(eventId: Long): io.reactivex.Single<List<NEParticipantBean>>

    /**
     * Reads the member's vote record for the given date.
     */
    fun submitEntry(eventId: Long, partId: Long, member: MemberXFixedBean, date: String): io.reactivex.Single<VoteRecordBean>

    /**
     * Takes both a voteId and a pId besides the member and date, while submitEntry takes only a
     * partId.
     */
    fun postVoteToServer(eventId: Long, voteId: Long, member: MemberXFixedBean, date: String, pId: Long): io.reactivex.Single<VoteResultBean>

    /**
     * date is a String, while event ids are Long.
     */
    fun postResetJDevVoteToServer(eventId: Long, member: MemberXFixedBean, date: String): io.reactivex.Single<VoteResultBean>

    fun getLiveInfos(eventId: Long): io.reactivex.Single<List<NELiveInfoBean>>

    /**
     * Takes no eventId. Its callback is not nullable, unlike the nullable callbacks elsewhere in
     * these interfaces.
     */
    fun loadLiveInfos(compositeCall: CompositeCall, callback: retrofit2.Callback<List<NELiveInfoRespVo>>)

}
