package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.NewsFocusBean
import net.lantetix.phone.mvp.data.responsevo.GetBlinkFeedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

interface NewsApi2 {

    fun getService(): NewsService

    /**
     * Returns the response itself. Every other call in this interface uses a callback or an io.c.p
     * instead.
     */
    fun getBlinkFeedNews(channel: String?): GetBlinkFeedNewsRespVo

    fun loadLiveNews(url: String, compositeCall: CompositeCall, callback: e.d_2<LiveNewsRespVo>)

    fun loadNewsContent(key: Long, kind: Short, urlFile: String, compositeCall: CompositeCall, callback: e.d_2<NewsContentRespVo>)


    interface NewsService {

        // ettId accepts any type and may be null.
        fun getNewsItem(ettId: Any?, newsCat: String): io.c.p<NewsFocusBean>

    }
}
