/*
 * Declares assorted lookups. Comment counts, the feature tutorial and raw geocoding come through
 * nullable callbacks. MiscService returns Singles for raw or parsed geocoding, JSON and address
 * items.
 */
package net.lantetix.phone.mvp.model.api

import java.util.Locale
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo
import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialRespVo
import net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import okhttp3.ResponseBody

interface MiscApi {

    fun getService(): MiscService

    /**
     * The section name and value pair matches the pair that getJsonResponse takes.
     */
    fun loadFbCommentCount(urlSectionName: String, urlValue: String, compositeCall: CompositeCall, callback: retrofit2.Callback<FbCommentCountRespVo>?)

    fun loadFeatureTutorial(compositeCall: CompositeCall, callback: retrofit2.Callback<FeatureTutorialRespVo>?)

    /**
     * Coordinates are Strings here, and the body stays an unparsed okhttp3 ResponseBody.
     * getGeoCode takes Doubles plus a Locale and returns a GeoCodeRespVo.
     */
    fun loadGeoCodeRaw(latitude: String, longitude: String, compositeCall: CompositeCall, callback: retrofit2.Callback<ResponseBody>?)


    interface MiscService {
        fun getGeoCodeRaw(latitude: String, longitude: String): io.reactivex.Single<ResponseBody>

        fun getGeoCode(locale: Locale, latitude: Double, longitude: Double): io.reactivex.Single<GeoCodeRespVo>

        // The body comes back as a JsonElement, not as a response VO.
        fun getJsonResponse(urlSectionName: String, urlValue: String): io.reactivex.Single<com.google.gson.JsonElement>

        fun getAddressItem(): io.reactivex.Single<AddressItemBean>
    }
}
