/*
 * Sends miscellaneous network requests through the injected IEtRetrofitApi and serves as both the
 * MiscApi model and its own MiscService. Methods that return a Single set the logger's tag and a
 * request tag, call build, and hand the Single to the caller. Callback methods instead attach the
 * given CompositeCall as a RetryingCall.Listener, set the log tag and message, and enqueue a
 * CallbackWrapper around the caller's callback. Endpoint URLs come from ApiConfigProvider unless
 * the caller or LocationUtil supplies them.
 */
package net.lantetix.phone.mvp.model.api

import com.google.gson.JsonElement
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.requestvo.FrCommon001ReqVo
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo
import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialRespVo
import net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo
import net.lantetix.phone.mvp.data.responsevo.toAddressItem
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.model.retrofit.RetryingCall
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.LocationUtil
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * Common model for common api.
 */
internal class CommonFeatureApi(
    logTag: String,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), MiscApi, MiscApi.MiscService {

    /**
     * Returns this same instance, so service calls and model calls share one api, appData and
     * logger.
     */
    override fun getService(): MiscApi.MiscService = this

    /**
     * Each tag is built by buildTag on first access and reused for every later request of that
     * kind.
     */
    private val reqTagCommon001 by lazy { buildTag("get_common_001") }
    private val reqTagFeatureTutorials by lazy { buildTag("feature_tutorials") }
    private val reqTagGeoCode by lazy { buildTag("geo_code") }

    override fun getAddressItem(): Single<AddressItemBean> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.FR_COMMON_001)
        // The request body is a default FrCommon001ReqVo, and the response is converted with
        // toAddressItem once the Single emits.
        return api.postFrCommon001Rx(url, FrCommon001ReqVo())
                .setLogTag(logger.getTag())
                .setRequestTag(reqTagCommon001).build()
                .map { it.toAddressItem() }
    }

    /**
     * The cast fails with ClassCastException when compositeCall is not also a
     * RetryingCall.Listener; loadFeatureTutorial and loadGeoCodeRaw use the same cast.
     */
    override fun loadFbCommentCount(url: String, reqTag: String, compositeCall: CompositeCall, callback: Callback<FbCommentCountRespVo>?) {
        api.getFbCommentCount(url)
            .setListener(compositeCall as RetryingCall.Listener)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadFeatureTutorial(compositeCall: CompositeCall, callback: Callback<FeatureTutorialRespVo>?) {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.GET_FEATURE_TUTORIALS)
        api.getFeatureTutorials(url)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTagFeatureTutorials)
            .setListener(compositeCall as RetryingCall.Listener)
            .enqueue(CallbackWrapper(reqTagFeatureTutorials, callback))
    }

    override fun loadGeoCodeRaw(url: String, reqTag: String, compositeCall: CompositeCall, callback: Callback<ResponseBody>?) {
        api.getRawData(url)
            .setLogTag(logger.getTag())
            .setLogMessage(reqTag)
            .setListener(compositeCall as RetryingCall.Listener)
            .enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * The caller's reqTag goes through buildTag, whereas loadGeoCodeRaw uses its reqTag exactly
     * as given.
     */
    override fun getGeoCodeRaw(reqTag: String, url: String): Single<ResponseBody> {
        return api.getRawDataRx(url).setLogTag(logger.getTag()).setRequestTag(buildTag(reqTag)).build()
    }

    override fun getGeoCode(locale: Locale, latitude: Double, longitude: Double): Single<GeoCodeRespVo> {
        val url = LocationUtil.buildGeocodeUrl(locale, latitude, longitude)
        // Unlike the other Single methods here, this one subscribes on the io scheduler and
        // delivers on the Android main thread, so callers receive the result on the UI thread.
        return api.getGeocodeRx(url)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagGeoCode).build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The response is parsed as a generic JsonElement rather than a typed response object, and the
     * tag is derived from the caller's reqTag through buildTag.
     */
    override fun getJsonResponse(reqTag: String, url: String): Single<JsonElement> {
        return api.getJsonElementRx(url).setLogTag(logger.getTag()).setRequestTag(buildTag(reqTag)).build()
    }
}
