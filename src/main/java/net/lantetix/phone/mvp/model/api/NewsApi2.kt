package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.NewsFocusBean
import net.lantetix.phone.mvp.data.responsevo.GetBlinkFeedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface NewsApi2 {

    val service: NewsService

    /**
     * Returns the response itself. Every other call in this interface uses a callback or a Single
     * instead.
     */
    fun getBlinkFeedNews(url: String): GetBlinkFeedNewsRespVo?

    fun loadLiveNews(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<LiveNewsRespVo>?)

    fun loadNewsContent(id: Long, kind: Short, countryCode: String, compositeCall: CompositeCall, callback: retrofit2.Callback<NewsContentRespVo>?)


    interface NewsService {

        // identifier accepts any type and may be null.
        fun getNewsItem(identifier: Any, url: String): io.reactivex.Single<NewsFocusBean>

    }
}
