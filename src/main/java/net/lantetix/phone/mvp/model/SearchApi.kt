/*
 * Declares the search calls for news, videos, albums and tagged videos. Each call takes a
 * CompositeCall and reports through a Retrofit Callback typed to its own response object.
 */
package net.lantetix.phone.mvp.model

import retrofit2.Callback
import net.lantetix.phone.mvp.data.responsevo.SearchAlbumsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchTaggedVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchVideosRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

/**
 * Gathers search data.
 */
interface SearchApi {

    /**
     * Only this search accepts a nullable CharSequence keyword, and it also takes a tag string.
     */
    fun searchTaggedVideos(keyword: CharSequence?, tag: String, calls: CompositeCall, listener: Callback<SearchTaggedVideosRespVo>)

    fun searchNews(keyword: String, calls: CompositeCall, listener: Callback<SearchNewsRespVo>)

    fun searchVideos(keyword: String, calls: CompositeCall, listener: Callback<SearchVideosRespVo>)

    fun searchAlbums(keyword: String, calls: CompositeCall, listener: Callback<SearchAlbumsRespVo>)
}
