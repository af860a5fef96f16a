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
    fun getBlinkFeedNews(channel: String): GetBlinkFeedNewsRespVo?

    fun loadLiveNews(url: String, compositeCall: CompositeCall, callback: retrofit2.Callback<LiveNewsRespVo>?)

    fun loadNewsContent(key: Long, kind: Short, urlFile: String, compositeCall: CompositeCall, callback: retrofit2.Callback<NewsContentRespVo>?)


    interface NewsService {

        // ettId accepts any type and may be null.
        fun getNewsItem(ettId: Any, newsCat: String): io.reactivex.Single<NewsFocusBean>

    }
}
