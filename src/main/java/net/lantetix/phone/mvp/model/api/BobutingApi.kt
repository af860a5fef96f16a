/*
 * Wraps the bobuting, live and thumbnail endpoints of IEtRetrofitApi in two styles. The Rx methods
 * build a Single that subscribes on the io scheduler, delivers on the Android main thread and maps
 * the response into beans through a mapper object. The callback methods attach the caller's
 * CompositeCall as listener, set the log tag and message, then enqueue with the caller's Callback,
 * mostly inside a CallbackWrapper. Endpoint URLs come from appData by ApiEndpoint key, except
 * where the caller passes the URL. The lazily built request tags and the video id check are shared
 * between methods.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.queryvo.FrBoBuTing002QueryVo
import net.lantetix.phone.mvp.data.queryvo.FrBoBuTing003QueryVo
import net.lantetix.phone.mvp.data.queryvo.FrBoBuTing005QueryVo
import net.lantetix.phone.mvp.data.queryvo.FrBoBuTing007QueryVo
import net.lantetix.phone.mvp.data.queryvo.FrBoBuTing009QueryVo
import net.lantetix.phone.mvp.data.queryvo.HolaThumbInfoQueryVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing004RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing007RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing008RespVo
import net.lantetix.phone.mvp.data.responsevo.HolaThumbnailInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.IsLiveRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveListRespVo
import net.lantetix.phone.mvp.data.responsevo.toVideoBean
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements both MediaApi and its MediaService, so one instance serves as the API and as its own
 * service; api and appData fall back to the ProviderRegistry instances when not passed.
 */
class BobutingApi(
    logTag: String,
    api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), MediaApi, MediaApi.MediaService {

    private val api: IEtRetrofitApi = api
    private val appData: ApiConfigProvider = appData

    /**
     * Returns this instance, so calls made through service reach the methods below.
     */
    override val service: MediaApi.MediaService
        get() = this

    /**
     * The url is put into the query as given, not looked up in appData; VideoListMapper runs on
     * the main thread because map comes after observeOn.
     */
    override fun getVideoList(url: String): Single<List<VideoBean>> {
        val query = FrBoBuTing002QueryVo().build(url)
        return api.getFrBoBuTing002Rx(query)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagBobuting002)
            .build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(VideoListMapper)
    }

    /**
     * The request is registered with compositeCall through setListener before it is enqueued, and
     * reqTag serves both as the log message and as the tag given to CallbackWrapper.
     */
    override fun loadFrBo003(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<FrBoBuTing003RespVo>?
    ) {
        val query = FrBoBuTing003QueryVo().build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_003))

        api.getFrBoBuTing003(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * Hits the same FR_BOBUTING_003 endpoint as loadFrBo003 but returns a Single; a response
     * without tabs yields an empty list through SubcategoryListMapper.
     */
    override fun getSubcategories(): Single<List<SubcategoryBean>> {
        val query = FrBoBuTing003QueryVo().build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_003))

        return api.getFrBoBuTing003Rx(query)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagBobuting003)
            .build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(SubcategoryListMapper)
    }

    override fun loadFrBo004(
        url: String,
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<FrBoBuTing004RespVo>?
    ) {
        // The caller's url is the whole request, with no query object or appData lookup.
        val query = url

        api.getFrBoBuTing004(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun getVideo(vid: Long): Single<VideoBean> {
        // The vid is set on the query object before build, so it is part of the request built for
        // FR_BOBUTING_005.
        val query = FrBoBuTing005QueryVo().apply { this.vid = vid }
            .build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_005))
        return api.getFrBoBuTing005Rx(query)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagBobuting005)
            .build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(object : Function<FrBoBuTing005RespVo, VideoBean> {
                @Throws(Exception::class)
                override fun apply(it: FrBoBuTing005RespVo): VideoBean? {
                    // Shares the id check with loadFrBo005: a response whose id is 0 is not
                    // converted, and the mapper returns null instead of a VideoBean.
                    return if (isInvalidVideoId(it)) {
                        null
                    } else it.toVideoBean()
                }
            })
    }

    override fun loadFrBo005(
        vid: Long,
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<FrBoBuTing005RespVo>?
    ) {
        val query =
            FrBoBuTing005QueryVo().apply { this.vid = vid }
                .build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_005))

        // Unlike the other callback methods this one uses its own Callback rather than
        // CallbackWrapper, so it can check the body before passing the response on.
        api.getFrBoBuTing005(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(object : Callback<FrBoBuTing005RespVo> {
                override fun onResponse(
                    call: Call<FrBoBuTing005RespVo>,
                    response: Response<FrBoBuTing005RespVo>
                ) {
                    // A missing body or an id of 0 is reported as a failure
                    if (isInvalidVideoId(response.body())) {
                        // The message is reqTag followed by " invalid id!!"; for a reqTag of
                        // "detail" the caller's onFailure gets "detail invalid id!!". The return
                        // keeps onResponse from also being called.
                        callback?.onFailure(call, Throwable("$reqTag invalid id!!"))

                        return
                    }

                    callback?.onResponse(call, response)
                }

                override fun onFailure(call: Call<FrBoBuTing005RespVo>, t: Throwable) {
                    // Transport failures pass through unchanged; with a null callback both
                    // outcomes are dropped.
                    callback?.onFailure(call, t)
                }
            })
    }

    private fun isInvalidVideoId(vo: FrBoBuTing005RespVo?): Boolean {
        // A null vo returns true before vo.id is read; an id of 0L also counts as invalid, and any
        // other id is valid.
        return vo == null || vo.id == 0L
    }

    override fun loadFrBo007(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<FrBoBuTing007RespVo>?
    ) {
        val query = FrBoBuTing007QueryVo().build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_007))

        api.getFrBoBuTing007(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * As in loadFrBo004, the request is the caller's url itself.
     */
    override fun loadFrBo008(
        url: String,
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<FrBoBuTing008RespVo>?
    ) {
        val query = url

        api.getFrBoBuTing008(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * The response is turned into channel categories by ChannelCategoryListMapper.
     */
    override fun getCategoryList(): Single<List<VideoChannelCategoryBean>> {
        val query =
            FrBoBuTing009QueryVo().build(appData.getApiUrl(ApiEndpoint.FR_BOBUTING_009))

        return api.getFrBoBuTing009Rx(query)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagBobuting009)
            .build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ChannelCategoryListMapper)
    }

    override fun checkLiveStatus(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<IsLiveRespVo>?
    ) {
        // Only the endpoint URL is sent, with no query object.
        val url = appData.getApiUrl(ApiEndpoint.IS_LIVE)

        api.getIsLive(url)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadLiveList(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<LiveListRespVo>?
    ) {
        val url = appData.getApiUrl(ApiEndpoint.LIVE_LIST)

        api.postLiveList(url)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadHolaThumbnailInfo(
        url: String,
        compositeCall: CompositeCall,
        callback: Callback<HolaThumbnailInfoRespVo>?
    ) {
        // The caller's url travels inside HolaThumbInfoQueryVo, built against the VIDEO_THUMBNAILS
        // endpoint; with no reqTag parameter, the fixed reqTagHolaThumbInfo is used for both the
        // log message and the wrapper.
        val query = HolaThumbInfoQueryVo(url).build(appData.getApiUrl(ApiEndpoint.VIDEO_THUMBNAILS))

        api.getHolaThumbInfo(query)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTagHolaThumbInfo)
            .enqueue(CallbackWrapper(reqTagHolaThumbInfo, callback))
    }

    /**
     * Each tag is lazy, so buildTag runs once on the first request that needs it and the value is
     * reused afterwards; these tags serve only the Rx methods, while callback methods use the
     * caller's reqTag.
     */
    private val reqTagBobuting002: String by lazy { buildTag("bobuting_002") }
    private val reqTagBobuting003: String by lazy { buildTag("bobuting_003") }
    private val reqTagBobuting005: String by lazy { buildTag("bobuting_005") }
    private val reqTagBobuting009: String by lazy { buildTag("bobuting_009") }
    private val reqTagHolaThumbInfo: String by lazy { buildTag("hola_thumb_info") }
}
