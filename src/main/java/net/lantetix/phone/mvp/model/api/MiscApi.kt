package net.lantetix.phone.mvp.model.api

import java.util.Locale
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo
import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialRespVo
import net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import okhttp3.ResponseBody

interface MiscApi {

    val service: MiscService

    fun loadFbCommentCount(urlSectionName: String, urlValue: String, compositeCall: CompositeCall, callback: e.d_2<FbCommentCountRespVo>)

    fun loadFeatureTutorial(compositeCall: CompositeCall, callback: e.d_2<FeatureTutorialRespVo>)

    /**
     * Gives the unparsed ResponseBody. MiscService.getGeoCode returns GeoCodeRespVo and takes a
     * Locale and Double coordinates instead of strings.
     */
    fun loadGeoCodeRaw(latitude: String, longitude: String, compositeCall: CompositeCall, callback: e.d_2<ResponseBody>)


    interface MiscService {
        fun getGeoCodeRaw(latitude: String, longitude: String): io.c.p<ResponseBody>

        fun getGeoCode(locale: Locale, latitude: Double, longitude: Double): io.c.p<GeoCodeRespVo>

        // The body comes back as com.google.b.l, not as a response VO.
        fun getJsonResponse(urlSectionName: String, urlValue: String): io.c.p<com.google.b.l>

        fun getAddressItem(): io.c.p<AddressItemBean>
    }
}
