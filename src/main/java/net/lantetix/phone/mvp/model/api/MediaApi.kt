/*
 * Declares media lookups in two styles. The eight load and check methods each take a CompositeCall
 * and a nullable typed Callback, and they differ only in their keys and response types.
 * MediaService reads subcategories, categories, video lists and single videos as Singles.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing004RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing007RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing008RespVo
import net.lantetix.phone.mvp.data.responsevo.HolaThumbnailInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.IsLiveRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveListRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

/**
 * The load methods return nothing and hand their typed response to the callback. MediaService
 * returns Single values instead.
 */
interface MediaApi {

    val service: MediaService

    /**
     * Takes two strings, a type keyword and a keyword, rather than an id.
     */
    fun loadFrBo008(
            typeKeyWord: String,
            keyWord: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<FrBoBuTing008RespVo>?)

    fun loadFrBo007(
            id: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<FrBoBuTing007RespVo>?)

    /**
     * The id here is a Long, while loadFrBo004, loadFrBo003 and loadFrBo007 take their id as a
     * String; quality is passed as a String alongside it.
     */
    fun loadFrBo005(
            id: Long,
            quality: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<FrBoBuTing005RespVo>?)

    fun loadFrBo004(
            id: String,
            quality: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<FrBoBuTing004RespVo>?)

    fun loadFrBo003(
            id: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<FrBoBuTing003RespVo>?)

    /**
     * checkLiveStatus, loadLiveList and loadHolaThumbnailInfo are all keyed by the same webKeyword
     * string.
     */
    fun checkLiveStatus(
            webKeyword: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<IsLiveRespVo>?)

    fun loadLiveList(
            webKeyword: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<LiveListRespVo>?)

    fun loadHolaThumbnailInfo(
            webKeyword: String,
            compositeCall: CompositeCall,
            callback: retrofit2.Callback<HolaThumbnailInfoRespVo>?)


    interface MediaService {

        fun getSubcategories(): io.reactivex.Single<List<SubcategoryBean>>

        fun getCategoryList(): io.reactivex.Single<List<VideoChannelCategoryBean>>

        // The subcategory id is a String here, while getVideo takes its video id as a Long.
        fun getVideoList(subcategoryId: String): io.reactivex.Single<List<VideoBean>>

        fun getVideo(videoId: Long): io.reactivex.Single<VideoBean>
    }

}
