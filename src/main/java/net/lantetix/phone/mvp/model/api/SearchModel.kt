/*
 * Sends search requests for news, videos, albums and tagged videos. Each method fills its query
 * object with the search input and builds a URL on that kind's endpoint. It then attaches the
 * caller's compositeCall and log tag and enqueues the call with a CallbackWrapper, so it returns
 * at once and the result reaches the callback later. The first three searches use fixed request
 * tags that are built lazily; searchTaggedVideos uses the reqTag given by the caller.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.queryvo.SearchAlbumsQueryVo
import net.lantetix.phone.mvp.data.queryvo.SearchNewsQueryVo
import net.lantetix.phone.mvp.data.queryvo.SearchTaggedVideosQueryVo
import net.lantetix.phone.mvp.data.queryvo.SearchVideosQueryVo
import net.lantetix.phone.mvp.data.responsevo.SearchAlbumsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchTaggedVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchVideosRespVo
import net.lantetix.phone.mvp.model.SearchApi
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import retrofit2.Callback

/**
 * Model for fetching content relevant to searching.
 *
 */
internal class SearchModel(logTag: String,
                           private val api: IEtRetrofitApi,
                           private val appData: ApiConfigProvider) : ApiModelBase(logTag), SearchApi {

    /**
     * Each tag is built once per instance, the first time its search runs. It serves both as the
     * log message and as the CallbackWrapper tag, so the two always match.
     */
    private val reqTagSearchNews by lazy { buildTag("search_news") }
    private val reqTagSearchVideos by lazy { buildTag("search_videos") }
    private val reqTagSearchAlbums by lazy { buildTag("search_albums") }

    override fun searchNews(keyword: String, compositeCall: CompositeCall, callback: Callback<SearchNewsRespVo>) {
        val vo = SearchNewsQueryVo().apply {
            this.keyword = keyword
            // News searches always send type 1; the other query objects set no type.
            this.type = 1
        }
        val apiUrl = vo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.SEARCH_NEWS))

        val searchNewsCall = api.getSearchedNews(apiUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTagSearchNews)
        searchNewsCall.enqueue(CallbackWrapper(reqTagSearchNews, callback))
    }

    override fun searchVideos(keyword: String, compositeCall: CompositeCall, callback: Callback<SearchVideosRespVo>) {
        val vo = SearchVideosQueryVo().apply {
            this.keyword = keyword
        }
        val apiUrl = vo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.SEARCH_VIDEOS))

        val searchVideosCall = api.getSearchedVideos(apiUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTagSearchVideos)
        searchVideosCall.enqueue(CallbackWrapper(reqTagSearchVideos, callback))
    }

    override fun searchAlbums(keyword: String, compositeCall: CompositeCall, callback: Callback<SearchAlbumsRespVo>) {
        val vo = SearchAlbumsQueryVo().apply {
            this.keyword = keyword
        }
        val apiUrl = vo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.SEARCH_ALBUM))

        val searchAlbumsCall = api.getSearchedAlbums(apiUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTagSearchAlbums)
        searchAlbumsCall.enqueue(CallbackWrapper(reqTagSearchAlbums, callback))
    }

    /**
     * The tag may be null and is passed to the query object as is; the request tag comes from the
     * caller rather than a fixed lazy one.
     */
    override fun searchTaggedVideos(tag: CharSequence?, reqTag: String, compositeCall: CompositeCall, callback: Callback<SearchTaggedVideosRespVo>) {
        val vo = SearchTaggedVideosQueryVo().apply {
            setTag(tag)
        }
        val apiUrl = vo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.GET_TAG_VIDEOS))
        val call = api.getTaggedVideos(apiUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
        call.enqueue(CallbackWrapper(reqTag, callback))
    }

}
