/*
 * Fetches news over Retrofit in three ways: a reactive Single for a focus item, queued callbacks
 * for news content and live news, and a blocking call for the BlinkFeed feed. Each request carries
 * the logger's tag and a request tag, so its log lines can be told apart. The asynchronous calls
 * also register with a CompositeCall listener. Focus JSON may arrive as an object or as a bare
 * array, and both forms end in NewsFocusRespVo parsing and conversion to NewsFocusBean.
 */
package net.lantetix.phone.mvp.model.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import java.io.IOException
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.bean.NewsFocusBean
import net.lantetix.phone.mvp.data.requestvo.NewsContentReqVo
import net.lantetix.phone.mvp.data.responsevo.GetBlinkFeedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsFocusRespVo
import net.lantetix.phone.mvp.data.responsevo.toNewsFocusBean
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.JsonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsApi(
    logTag: String,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), NewsApi2, NewsApi2.NewsService {

    /**
     * These tags are built on first use and then reused by every call. The focus tag is rebuilt on
     * each call instead, because it includes the caller's identifier.
     */
    private val reqTagNewsContent by lazy { buildTag("news_content") }
    private val reqTagGetBlinkFeedNews by lazy { buildTag("get_blinkfeed_news") }

    override val service: NewsApi2.NewsService
        get() = this

    /**
     * Work is subscribed on the IO scheduler, but map comes after observeOn, so parsing runs on
     * the Android main thread. A null parse result becomes an IllegalStateException, which the
     * subscriber receives as the Single's error.
     */
    override fun getNewsItem(identifier: Any, url: String): Single<NewsFocusBean> {
        return api.getNewsItemRx(url)
            .setLogTag(logger.getTag())
            .setRequestTag(buildTag("news_focus", identifier))
            .build()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map {
                // A bare array of news is wrapped as {"news": [...]} before parsing
                when (it.isJsonArray) {
                    true -> toNewsFocus(it.asJsonArray)
                    else -> parseNewsObject(it.toString())
                } ?: throw IllegalStateException("unparsable news focus")
            }
    }

    override fun loadNewsContent(
        id: Long,
        kind: Short,
        countryCode: String,
        compositeCall: CompositeCall,
        callback: Callback<NewsContentRespVo>?
    ) {
        val reqVo = NewsContentReqVo().apply {
            this.id = id
            this.kind = kind
            // An empty countryCode leaves the request object's own default in place rather than
            // sending an empty string.
            if (countryCode.isNotEmpty()) {
                this.countryCode = countryCode
            }
        }
        val baseUrl = appData.getApiUrl(ApiEndpoint.NEWS_API)
        api.postNewsContent(baseUrl, reqVo)
            .setListener(compositeCall)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTagNewsContent)
            .enqueue(CallbackWrapper(reqTagNewsContent, callback))
    }

    override fun loadLiveNews(
        reqTag: String,
        compositeCall: CompositeCall,
        callback: Callback<LiveNewsRespVo>?
    ) {
        val baseUrl = appData.getApiUrl(ApiEndpoint.LIVE_NEWS)
        // The reply passes through LiveNewsCallback, which can turn a successful HTTP reply into a
        // failure.
        api.getLiveNews(baseUrl)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .setListener(compositeCall)
            .enqueue(LiveNewsCallback(callback, reqTag))
    }

    /**
     * This call blocks the calling thread. An IOException is logged and yields null, while other
     * exceptions propagate. Retrofit's body() is also null for unsuccessful HTTP responses, so
     * both cases give null and only the warning below marks them.
     */
    override fun getBlinkFeedNews(url: String): GetBlinkFeedNewsRespVo? {
        var result: GetBlinkFeedNewsRespVo? = null
        try {
            result = api.getBlinkFeedNews(url)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTagGetBlinkFeedNews)
                .execute()
                .body()
        } catch (e: IOException) {
            logger.error("${e.message}")
        }
        if (result == null) {
            logger.warn("[waitBlinkFeedNews] no data")
        }
        return result
    }

    /**
     * The wrapper is serialized back to text and parsed again, so arrays and objects share one
     * parsing path.
     */
    private fun toNewsFocus(jsonArray: JsonArray): NewsFocusBean? {
        return JsonObject().apply {
            add("news", jsonArray)
        }.run {
            parseNewsObject("$this")
        }
    }

    private fun parseNewsObject(json: String): NewsFocusBean? {
        return JsonUtils.fromJson(json, NewsFocusRespVo::class.java)?.run {
            toNewsFocusBean()
        }
    }

    private class LiveNewsCallback(
        private val callback: Callback<LiveNewsRespVo>?,
        private val reqTag: String
    ) : Callback<LiveNewsRespVo> {

        override fun onResponse(call: Call<LiveNewsRespVo>, response: Response<LiveNewsRespVo>) {
            val body = response.body()
            // Success requires a non-null body with returnCode 0. For example, returnCode 1 or an
            // empty body reaches onFailure with a message naming reqTag. With a null callback,
            // both outcomes are dropped.
            if (body != null && body.returnCode == 0) {
                callback?.onResponse(call, response)
            } else {
                callback?.onFailure(call, Throwable("$reqTag response is invalid!!"))
            }
        }

        override fun onFailure(call: Call<LiveNewsRespVo>, t: Throwable) {
            callback?.onFailure(call, t)
        }
    }
}
