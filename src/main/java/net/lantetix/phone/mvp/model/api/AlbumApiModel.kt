/*
 * Sends album and photo requests through the Retrofit API. Each request gets the caller's
 * CompositeCall as its listener, the logger tag and a per-instance request tag, and its result
 * reaches the callback through CallbackWrapper.
 */
package net.lantetix.phone.mvp.model.api

import retrofit2.Callback
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.requestvo.PhotoReqVo
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo
import net.lantetix.phone.mvp.data.responsevo.PhotosRespVo
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.model.retrofit.RetryingCall
import net.lantetix.phone.mvp.provider.ApiConfigProvider

class AlbumApiModel (
        logTag: String,
        private val api: IEtRetrofitApi,
        private val appData: ApiConfigProvider
) : ApiModelBase(logTag), AlbumApi {
    /**
     * buildTag appends this instance's hashCode, so two models produce different tags. Each lazy
     * tag is built on first use.
     */
    private val albumTag by lazy { buildTag("album") }
    private val albumPhotoTag by lazy { buildTag("album_photo") }

    /**
     * The URL comes from the caller. compositeCall must also implement RetryingCall.Listener, or
     * the cast throws ClassCastException before anything is enqueued.
     */
    override fun loadAlbums(url: String, compositeCall: CompositeCall, callback: Callback<ArrayList<AlbumRespVo>>) =
            api.getAlbums(url)
                    .setListener(compositeCall as RetryingCall.Listener)
                    .setLogTag(logger.getTag())
                    .setLogMessage(albumTag)
                    .enqueue(CallbackWrapper(albumTag, callback))

    /**
     * Unlike loadAlbums, the URL comes from the ALBUM_PHOTO endpoint, and the album id is posted
     * inside a PhotoReqVo.
     */
    override fun loadPhotos(albumId: Long, compositeCall: CompositeCall, callback: Callback<PhotosRespVo>) =
            PhotoReqVo().apply {
                this.albumId = albumId
            }.let {
                appData.getApiUrl(ApiEndpoint.ALBUM_PHOTO)
                        .let { url -> api.postPhotos(url, it) }
            }.setListener(compositeCall as RetryingCall.Listener)
                    .setLogTag(logger.getTag())
                    .setLogMessage(albumPhotoTag)
                    .enqueue(CallbackWrapper(albumPhotoTag, callback))
}
