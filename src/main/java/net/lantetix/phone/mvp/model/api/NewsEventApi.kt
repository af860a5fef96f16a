package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEEntryResultBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NESectionBean
import net.lantetix.phone.mvp.data.bean.NEVideoListBean
import net.lantetix.phone.mvp.data.bean.NEVoteResultBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface NewsEventApi {

    fun getEventInfo(eventId: Long): io.reactivex.Single<NEInfoBean>

    fun getEventSections(eventId: Long): io.reactivex.Single<List<NESectionBean>>

    /**
     * Gives the same NEVideoListBean type as getEventVideos, but takes no categoryId.
     */
    fun getEventVideoPage(eventId: Long): io.reactivex.Single<NEVideoListBean>

    fun getEventVideos(eventId: Long, categoryId: Long): io.reactivex.Single<NEVideoListBean>

    fun getEventVideo(eventId: Long, videoId: Long): io.reactivex.Single<VideoBean>


    fun getParticipants(eventId: Long): io.reactivex.Single<List<NEParticipantBean>>

    /**
     * mBean and title may be null.
     */
    fun submitEntry(eventId: Long, archiveId: Long, mBean: MemberXFixedBean?, title: String?): io.reactivex.Single<NEEntryResultBean>

    fun submitEntryWithGroup(eventId: Long, archiveId: Long, mBean: MemberXFixedBean?, title: String?, groupId: Long): io.reactivex.Single<NEVoteResultBean>

    /**
     * resultId is a nullable String, while event ids are Long.
     */
    fun submitVote(eventId: Long, mBean: MemberXFixedBean?, resultId: String?): io.reactivex.Single<NEVoteResultBean>

    fun getLiveInfos(eventId: Long): io.reactivex.Single<List<NELiveInfoBean>>

    /**
     * Unlike getLiveInfos, this takes no event id. It gives NELiveInfoRespVo items to the callback
     * instead of returning them.
     */
    fun loadLiveInfos(compositeCall: CompositeCall, callback: retrofit2.Callback<List<NELiveInfoRespVo>>)

}
