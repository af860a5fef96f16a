/*
 * Sends tracking hits as GET requests whose responses go to an EmptyCallback. Each report method
 * looks up an endpoint URL from ApiConfigProvider and may append a query with UrlBuilder. It then
 * passes the URL with a log tag to sendHitRequest, which enqueues the call. No method returns a
 * result or reports failure to its caller. Several methods send the endpoint URL unchanged.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.AppConstants
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.model.retrofit.EmptyCallback
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.UrlBuilder
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Logic of accessing hit APIs.
 */
class HitApiClient(logTag: String,
                   private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                   private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), ActionReporter {

    /**
     * Sends the given URL as it is, with no parameters added.
     */
    override fun reportShare(url: String) {
        sendHitRequest(url, TAG_HIT_LIST_AD)
    }

    override fun clearPending() {
        // Hits the HIT_NEWS_LIST endpoint with no parameters.
        val clearUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_NEWS_LIST)
        sendHitRequest(clearUrl, TAG_HIT_NEWS_LIST)
    }

    override fun flushReports() {
        // Capacity 1 matches the single rr entry.
        val param = HashMap<String, String>(1)
        // The current time in milliseconds, under key rr, makes each flush URL differ from the
        // previous one.
        param["rr"] = System.currentTimeMillis().toString()
        val baseUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_LIVE_VIDEO)
        val flushUrl = UrlBuilder.appendParams(baseUrl, param)
        sendHitRequest(flushUrl, TAG_HIT_LIVE_VIDEO)
    }

    /**
     * Five parameters, matching the map's initial capacity. ver carries AppConstants.requestCode.
     */
    override fun reportRating(newsId: Long, newsKind: Int) {
        val paramsMap = HashMap<String, String>(5)
        paramsMap["news_id"] = newsId.toString()
        paramsMap["newskind"] = newsKind.toString()
        paramsMap["os"] = "android"
        paramsMap["ver"] = AppConstants.requestCode.toString()
        paramsMap["dev"] = "online"

        // The parameters are appended to the HIT_NEWS_CONTENT URL as a query.
        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_NEWS_CONTENT)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        sendHitRequest(trackUrl, TAG_HIT_NEWS_CONTENT)
    }

    /**
     * Same five parameters as reportRating, sent to HIT_LEMON_CONTENT instead.
     */
    override fun reportProgress(newsId: Long, newsKind: Int) {
        val paramsMap = HashMap<String, String>(5)
        paramsMap["news_id"] = newsId.toString()
        paramsMap["newskind"] = newsKind.toString()
        paramsMap["os"] = "android"
        paramsMap["ver"] = AppConstants.requestCode.toString()
        paramsMap["dev"] = "online"

        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_LEMON_CONTENT)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        sendHitRequest(trackUrl, TAG_HIT_LEMON_CONTENT)
    }

    override fun reportView(newsId: Long) {
        // Four parameters: reportRating's set without newskind.
        val paramsMap = HashMap<String, String>(4)
        paramsMap["news_id"] = newsId.toString()
        paramsMap["os"] = "android"
        paramsMap["ver"] = AppConstants.requestCode.toString()
        paramsMap["dev"] = "online"

        // Sent to HIT_ALBUM_CONTENT, logged with the album content tag.
        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_ALBUM_CONTENT)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        sendHitRequest(trackUrl, TAG_HIT_ALBUM_CONTENT)
    }

    override fun reportComment(newsId: Long, label: String) {
        // newsId goes under vdoid and label under lable.
        val paramsMap = HashMap<String, String>(2)
        paramsMap["vdoid"] = newsId.toString()
        paramsMap["lable"] = label

        // Goes to HIT_VIDEO_TRACK but is logged under TAG_HIT_VIDEO_PROGRESS.
        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_VIDEO_TRACK)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        sendHitRequest(trackUrl, TAG_HIT_VIDEO_PROGRESS)
    }

    /**
     * Sends bid, bannerid and lable to HIT_AD_VIDEO_TRACK.
     */
    override fun reportEvent(bid: String, bannerId: String, label: String) {
        val paramsMap = HashMap<String, String>(3)
        paramsMap["bid"] = bid
        paramsMap["bannerid"] = bannerId
        paramsMap["lable"] = label

        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_AD_VIDEO_TRACK)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        try {
            URLDecoder.decode(trackUrl, "UTF-8")
            sendHitRequest(trackUrl, TAG_HIT_VIDEO_AD_TRACK)
        } catch (ex: UnsupportedEncodingException) {
            // Do nothing
        }
    }

    /**
     * Sends the HIT_BOBUTING_LIST endpoint unchanged.
     */
    override fun startSession() {
        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_BOBUTING_LIST)
        sendHitRequest(hitUrl, TAG_HIT_BOBUTING_LIST)
    }

    /**
     * Only news_id is appended; the log tag is TAG_HIT_BOBUTING_CONTENT.
     */
    override fun reportLike(id: Long) {
        val paramsMap = HashMap<String, String>(1)
        paramsMap["news_id"] = id.toString()

        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_VIDEO_CONTENT)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)

        sendHitRequest(trackUrl, TAG_HIT_BOBUTING_CONTENT)
    }

    /**
     * Sends the HIT_MEMBER_PAGE endpoint unchanged.
     */
    override fun endSession() {
        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_MEMBER_PAGE)
        sendHitRequest(hitUrl, TAG_HIT_MEMBER_PAGE)
    }

    /**
     * newsId and newsKind go under vid and type, and src is always 3.
     */
    override fun reportWatchTime(newsId: Long, newsKind: Int) {
        val paramsMap = HashMap<String, String>(3)
        paramsMap["vid"] = newsId.toString()
        paramsMap["type"] = newsKind.toString()
        paramsMap["src"] = "3"

        val hitUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.HIT_VIDEO_PLAY)
        val trackUrl = UrlBuilder.appendParams(hitUrl, paramsMap)
        sendHitRequest(trackUrl, TAG_HIT_VIDEO_PLAY)
    }

    /**
     * Every report method sends its request here. The log message is the per-method tag, and
     * enqueueing with EmptyCallback leaves the outcome with that callback rather than with the
     * caller.
     */
    private fun sendHitRequest(url: String, tag: String) {
        api.getVoidRequest(url)
            .setLogTag(logger.getTag())
            .setLogMessage(tag)
            .enqueue(EmptyCallback())
    }

    /**
     * Log messages passed to sendHitRequest, one per report kind.
     */
    companion object {

        private const val TAG_HIT_LIST_AD = "hit_list_ad"
        private const val TAG_HIT_NEWS_LIST = "hit_news_list"
        private const val TAG_HIT_LIVE_VIDEO = "hit_live_video"
        private const val TAG_HIT_NEWS_CONTENT = "hit_news_content"
        private const val TAG_HIT_LEMON_CONTENT = "hit_lemon_content"
        private const val TAG_HIT_ALBUM_CONTENT = "hit_album_content"
        private const val TAG_HIT_VIDEO_PROGRESS = "hit_video_progress"
        private const val TAG_HIT_VIDEO_AD_TRACK = "hit_video_ad_track"
        private const val TAG_HIT_BOBUTING_LIST = "hit_bobuting_list"
        private const val TAG_HIT_BOBUTING_CONTENT = "hit_bobuting_content"
        private const val TAG_HIT_VIDEO_PLAY = "hit_video_play"
        private const val TAG_HIT_MEMBER_PAGE = "hit_member_page"
    }
}
