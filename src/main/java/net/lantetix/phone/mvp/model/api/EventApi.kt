/*
 * Wraps the news-event endpoints behind NewsEventApi. Each call is built from a URL that appData
 * supplies, plus either a query object or a signed POST body. Most methods follow one pipeline:
 * resolve the URL with appData.getApiUrl, build the query, and get a call builder from the
 * Retrofit API. The builder takes log and request tags and becomes an RxJava Single that runs on
 * the io scheduler and delivers on the Android main thread, after which a private mapper turns the
 * response into a bean. loadLiveInfos is the callback variant tied to a CompositeCall. The two
 * vote posts share internalPostVoteToServer, and only the reset path writes to the event
 * preference.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.bean.ChannelBean
import net.lantetix.phone.mvp.data.bean.MemberXFixedBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NEVideoListBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VoteRecordBean
import net.lantetix.phone.mvp.data.bean.VoteResultBean
import net.lantetix.phone.mvp.data.sign.SignParams
import net.lantetix.phone.mvp.data.sign.SignParamsExt
import net.lantetix.phone.mvp.data.queryvo.NEChannelsQueryVo
import net.lantetix.phone.mvp.data.queryvo.NEInfoQueryVo
import net.lantetix.phone.mvp.data.queryvo.NEParticipantListQueryVo
import net.lantetix.phone.mvp.data.queryvo.NEVideoInfoQueryVo
import net.lantetix.phone.mvp.data.queryvo.NEVideosQueryVo
import net.lantetix.phone.mvp.data.requestvo.NEVoteRecordReqVo
import net.lantetix.phone.mvp.data.requestvo.NEVoteResultReqVo
import net.lantetix.phone.mvp.data.responsevo.NEChannelMapper
import net.lantetix.phone.mvp.data.responsevo.NEChannelRespVo
import net.lantetix.phone.mvp.data.responsevo.NEInfoConverter
import net.lantetix.phone.mvp.data.responsevo.NEInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoConverter
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NEParticipantConverter
import net.lantetix.phone.mvp.data.responsevo.NEParticipantListRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVideoInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVideoListConverter
import net.lantetix.phone.mvp.data.responsevo.NEVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVoteRecordConverter
import net.lantetix.phone.mvp.data.responsevo.NEVoteRecordRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVoteResultConverter
import net.lantetix.phone.mvp.data.responsevo.NEVoteResultRespVo
import net.lantetix.phone.mvp.data.responsevo.VideoConverter
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.ApiSigner

/**
 * Model structure for the event APIs: info, channels, videos, participants, live info and votes
 *
 */
class EventApi(
        logTag: String,
        private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
        private val appData: ApiConfigProvider = ProviderRegistry.appData,
        private val eventPref: IEtPreference.EventPreference = ProviderRegistry.preference.getEventPreference()
) : ApiModelBase(logTag), NewsEventApi
{
    // Resolves the info endpoint, adds eventId through NEInfoQueryVo and converts the response
    // with EventInfoMapper. Because map comes after observeOn, the conversion runs on the main
    // thread, not on the io scheduler.
    override fun getEventInfo(eventId: Long): io.reactivex.Single<NEInfoBean> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_INFO)
        val query = NEInfoQueryVo(eventId).build(url)
        return api.getNEventInfoRx(query)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_info", eventId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(EventInfoMapper)
    }

    // Same pipeline as getEventInfo against the channels endpoint; ChannelsMapper turns the single
    // response object into a list of ChannelBean.
    override fun getEventSections(eventId: Long): io.reactivex.Single<List<ChannelBean>> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_CHANNELS)
        val query = NEChannelsQueryVo(eventId).build(url)
        return api.getNEventChannelsRx(query)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_channels", eventId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ChannelsMapper)
    }

    // Videos for the whole event: partId is left at the NEVideosQueryVo default and the request
    // tag is built from eventId.
    override fun getEventVideoPage(eventId: Long): io.reactivex.Single<NEVideoListBean> {
        return NEVideosQueryVo(eventId).queryVideos(buildTag("event_all_videos", eventId))
    }

    // Same query as getEventVideoPage narrowed by partId; here the request tag is built from
    // partId rather than eventId.
    override fun getEventVideos(eventId: Long, partId: Long): io.reactivex.Single<NEVideoListBean> {
        return NEVideosQueryVo(eventId)
                .apply { this.partId = partId }
                .queryVideos(buildTag("event_videos", partId))
    }

    // Fetches one video with a request tag built from videoId; only a response that
    // isVideoInfoEmpty does not report as empty is passed to VideoConverter.
    override fun getEventVideo(eventId: Long, videoId: Long): io.reactivex.Single<VideoBean> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_VIDEO_INFO)
        val query = NEVideoInfoQueryVo(eventId, videoId).build(url)
        return api.getNEventVideoInfoRx(query)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_video_info", videoId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { videoRespVo -> if (videoRespVo.isVideoInfoEmpty()) {
                        null
                } else {
                    VideoConverter.convertVideo(videoRespVo)
                }}
    }

    override fun getParticipants(
            eventId: Long
    ): io.reactivex.Single<List<NEParticipantBean>> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_PARTICIPANT_LIST)
        val query = NEParticipantListQueryVo(eventId).build(url)
        return api.getNEventParticipantListRx(query)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_participants", eventId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ParticipantListMapper)
    }

    // eventId feeds only the request tag; the live-info URL is the bare endpoint with no query, so
    // the same request goes out for any eventId. The response is already a list, and
    // LiveInfoListMapper converts it item by item.
    override fun getLiveInfos(eventId: Long): io.reactivex.Single<List<NELiveInfoBean>> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_LIVE_INFO)
        return api.getNEventLiveInfoRx(url)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_live_info", eventId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(LiveInfoListMapper)
    }

    // Callback counterpart of getLiveInfos: the CompositeCall is set as listener, and the raw
    // NELiveInfoRespVo list reaches the callback without conversion.
    override fun loadLiveInfos(compositeCall: CompositeCall, callback: retrofit2.Callback<List<NELiveInfoRespVo>>) {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_LIVE_INFO)
        api.getNEventLiveInfo(url)
                .setLogTag(logger.getTag())
                .setLogMessage(buildTag("event_live_info"))
                .setListener(compositeCall)
                .enqueue(callback)
    }

    // Posts to the get-votes endpoint with signed header parameters and a body built from the same
    // inputs.
    override fun submitEntry(
        eventId: Long,
        partId: Long,
        member: MemberXFixedBean,
        date: String
    ): io.reactivex.Single<VoteRecordBean> {
        val appId = member.userId
        val timestamp = eventId
        val userId = partId
        val token = date
        // The header fields appId, timestamp, userId and token take member.userId, eventId, partId
        // and date in that order, and the output of sign() is the first argument of the post.
        val headerParams = SignParams().apply {
            this.appId = appId
            this.timestamp = timestamp
            this.userId = userId
            this.token = token
        }
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_GET_VOTES)
        val signature = ApiSigner.buildSignature()
        val sex = member.account
        val expire = date
        // The body carries eventId, partId, the literal "app", a signature freshly built by
        // ApiSigner for this call, member.account and date.
        val postBody = NEVoteRecordReqVo(eventId, partId, "app", signature, sex, expire)
        return api.postNEventVoteRecordRx(headerParams.sign(), url, postBody)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_get_votes", eventId))
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(VoteRecordMapper)
    }

    // Uses internalPostVoteToServer with the normal vote endpoint and logs the code, message and
    // member id of every reply. Only a returnCode of 0 is converted through NEVoteResultConverter.
    override fun postVoteToServer(
        eventId: Long,
        voteId: Long,
        member: MemberXFixedBean,
        date: String,
        pId: Long
    ): io.reactivex.Single<VoteResultBean> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_VOTE)
        return internalPostVoteToServer(eventId, voteId, member, date, pId, url).map { postResult ->
            logger.info("[postVoteToServer] code: ${postResult.returnCode}, msg: ${postResult.rtnMsg}, member id: ${postResult.memberId}")
            if (postResult.returnCode == 0) {
                NEVoteResultConverter.convertVoteResult(postResult)
            } else {
                null
            }
        }
    }

    // Reset variant: whatever the caller passes, the request goes to a fixed test URL with event
    // -1 and with voteId and pId both set to 1; the eventId argument is only logged.
    override fun postResetJDevVoteToServer(
            eventId: Long,
            member: MemberXFixedBean,
            date: String
    ): io.reactivex.Single<VoteResultBean> {
        // Resets the sample vote on the JDev test server
        val sampleTestEvent = -1L
        val voteId = 1L
        val pId = 1L
        logger.info("[postResetJDevVoteToServer] eId: $eventId, voteId: $voteId, date: $date, pId: $pId, url: http://beta-api.news.example/jdev/api/nevent/vote.php, member: $member")
        return internalPostVoteToServer(sampleTestEvent, voteId, member, date, pId, "http://beta-api.news.example/jdev/api/nevent/vote.php")
                .map {
                    logger.info("[postResetJDevVoteToServer] code: ${it.returnCode}, msg: ${it.rtnMsg}, member id: ${it.memberId}")
                    // The preference entry for the fixed voteId is written only on returnCode 0,
                    // so a failed reset leaves the stored vote history untouched.
                    if (it.returnCode == 0) {
                        // Reset succeeded: clear the locally stored vote state
                        eventPref.setVoteHistory(voteId, "")
                        NEVoteResultConverter.convertVoteResult(it)
                    } else {
                        null
                    }
                }
    }

    // Extension so both video queries share one pipeline. The receiver's own build() turns the
    // videos endpoint URL into the query, the query goes to getNEventVideosRx, and VideoListMapper
    // converts the response.
    private fun NEVideosQueryVo.queryVideos(tag: String): io.reactivex.Single<NEVideoListBean> {
        return build(appData.getApiUrl(AccountUtils.ApiEndpoint.NEVENT_VIDEOS))
                .let { api.getNEventVideosRx(it) }
                .setLogTag(logger.getTag())
                .setRequestTag(tag)
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(VideoListMapper)
    }

    // Nullable receiver: a missing response, or one whose id is 0, counts as empty.
    private fun NEVideoInfoRespVo?.isVideoInfoEmpty(): Boolean = this == null || this.id == 0L

    // Shared by postVoteToServer and postResetJDevVoteToServer; the URL is a parameter so the
    // reset path can target a different host. Returns the raw NEVoteResultRespVo and leaves the
    // handling of returnCode to callers.
    private fun internalPostVoteToServer(
            eventId: Long,
            voteId: Long,
            bean: MemberXFixedBean,
            date: String,
            pId: Long,
            url: String
    ): io.reactivex.Single<NEVoteResultRespVo> {
        val appId = bean.userId
        val timestamp = eventId
        val userId = voteId
        val token = date
        val expireTime = pId
        // SignParamsExt is filled like SignParams in submitEntry, from userId, eventId, voteId and
        // date, plus one more field, expireTime, taken from pId.
        val headerParams = SignParamsExt().apply {
            this.appId = appId
            this.timestamp = timestamp
            this.userId = userId
            this.token = token
            this.expireTime = expireTime
        }
        val signature = ApiSigner.buildSignature()
        val sex = bean.account
        val expire = date
        // Body holds eventId, voteId, pId, the literal "app", a signature built for this call,
        // member.account and date.
        val postBody = NEVoteResultReqVo(eventId, voteId, pId, "app", signature, sex, expire)
        return api.postNEventVoteRx(headerParams.sign(), url, postBody)
                .setLogTag(logger.getTag())
                .setRequestTag(buildTag("event_post_vote", eventId))
                .setRetryLimit(0L)
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // Each mapper is a stateless singleton Function, so the Rx chains pass the same instance to
    // map on every call.
    private object EventInfoMapper : Function<NEInfoRespVo, NEInfoBean> {
        override fun apply(it: NEInfoRespVo): NEInfoBean = NEInfoConverter.convertInfo(it)
    }

    private object ChannelsMapper : Function<NEChannelRespVo, List<ChannelBean>> {
        override fun apply(it: NEChannelRespVo): List<ChannelBean> {
            return NEChannelMapper.toChannelList(it)
        }
    }

    private object VideoListMapper : Function<NEVideosRespVo, NEVideoListBean> {
        override fun apply(it: NEVideosRespVo): NEVideoListBean = NEVideoListConverter.convertVideoList(it)
    }

    // Returns null when the response has no participants list; otherwise the converted list keeps
    // the server's order.
    private object ParticipantListMapper : Function<NEParticipantListRespVo, List<NEParticipantBean>?> {
        override fun apply(respVo: NEParticipantListRespVo): List<NEParticipantBean>? {
            return respVo.participants?.map { NEParticipantConverter.convertParticipant(it) }
        }
    }

    private object LiveInfoListMapper : Function<List<NELiveInfoRespVo>, List<NELiveInfoBean>> {
        override fun apply(list: List<NELiveInfoRespVo>): List<NELiveInfoBean> {
            return list.map { NELiveInfoConverter.convertLiveInfo(it) }
        }
    }

    private object VoteRecordMapper : Function<NEVoteRecordRespVo, VoteRecordBean> {
        override fun apply(it: NEVoteRecordRespVo): VoteRecordBean = NEVoteRecordConverter.convertVoteRecord(it)
    }
}
