/*
 * Declares the app's HTTP endpoints, grouped by feature, with the target URL passed on each call;
 * an absolute @Url replaces the Retrofit base URL. Many endpoints come in pairs, a RetryingCall
 * one for callbacks and an Rx one for a Single, and both send the same request. Only the two API
 * list calls take a @QueryMap, so every other GET must carry its query in the URL string.
 * Responses feed the mappers: FrBoBuTing002, 004, 005 and 008 and the searched videos become
 * VideoBeans, and the weather map becomes a WeatherBean.
 */
package net.lantetix.phone.mvp.model.retrofit

import com.google.gson.JsonElement
import io.reactivex.Single
import net.lantetix.phone.mvp.data.requestvo.AdListReqVo
import net.lantetix.phone.mvp.data.requestvo.ConfigReqVo
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.data.requestvo.FrCommon001ReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXAddBookmarkReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXChangePasswordReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXDeleteBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXGetBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXGetInfoBaseReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordByEmailReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordPhoneVerifiedReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostLoginReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostPhoneVerificationForOldMemberReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostRegisterReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateBookmarkReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateInfoReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateNewsChannelSubscriptionReqVo
import net.lantetix.phone.mvp.data.requestvo.NEVoteRecordReqVo
import net.lantetix.phone.mvp.data.requestvo.NEVoteResultReqVo
import net.lantetix.phone.mvp.data.requestvo.NewsContentReqVo
import net.lantetix.phone.mvp.data.requestvo.OtpBaseReqVo
import net.lantetix.phone.mvp.data.requestvo.OtpVerificationReqVo
import net.lantetix.phone.mvp.data.requestvo.PhotoReqVo
import net.lantetix.phone.mvp.data.responsevo.AdListRespVo
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo
import net.lantetix.phone.mvp.data.responsevo.AppConfigRespVo
import net.lantetix.phone.mvp.data.responsevo.BeaconCampaignRespVo
import net.lantetix.phone.mvp.data.responsevo.BoBuTing009RespVo
import net.lantetix.phone.mvp.data.responsevo.ChannelMemberXBookmarkRespVo
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo
import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialRespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing002RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing004RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing007RespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing008RespVo
import net.lantetix.phone.mvp.data.responsevo.FrCommon001RespVo
import net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo
import net.lantetix.phone.mvp.data.responsevo.GetBlinkFeedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.GetInvoiceInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.GetPushChannelRespVo
import net.lantetix.phone.mvp.data.responsevo.HolaThumbnailInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.InvoiceResourcesRespVo
import net.lantetix.phone.mvp.data.responsevo.IsLiveRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveListRespVo
import net.lantetix.phone.mvp.data.responsevo.LiveNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXAddBookmarkRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXChannelSubscriptionRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXChatRoomKeyRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXExtendKeyRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXLoginRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXRegisterRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXTempCodeRespVo
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo
import net.lantetix.phone.mvp.data.responsevo.NEChannelRespVo
import net.lantetix.phone.mvp.data.responsevo.NEInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NEParticipantListRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVideoInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVoteRecordRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVoteResultRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo
import net.lantetix.phone.mvp.data.responsevo.NewsMemberXBookmarkRespVo
import net.lantetix.phone.mvp.data.responsevo.OtpRespVo
import net.lantetix.phone.mvp.data.responsevo.OtpVerificationRespVo
import net.lantetix.phone.mvp.data.responsevo.PhotosRespVo
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdRespVo
import net.lantetix.phone.mvp.data.responsevo.RealTimeRespVo
import net.lantetix.phone.mvp.data.responsevo.RegPushRespVo
import net.lantetix.phone.mvp.data.responsevo.RegionCodeRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchAlbumsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchTaggedVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.SearchVideosRespVo
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo
import net.lantetix.phone.mvp.data.responsevo.VideoMemberXBookmarkRespVo
import net.lantetix.phone.mvp.data.responsevo.WeatherRespVo
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The app's Retrofit service, built by [RetrofitProvider]. Every endpoint takes its full URL,
 * because the URLs come from the API list and config at run time.
 *
 * A [RetryingCall] return is served by [MvpCallAdapterFactory] (enqueue with a callback, tracked
 * by a [CompositeCall] through setListener). A [RetrofitRequest] return is served by
 * [RxCallAdapterFactory] and turned into a Single by its build().
 */
interface IEtRetrofitApi {

    // ---- app, config, menus ----

    @GET
    fun getApiList(@Url url: String, @QueryMap queryParams: Map<String, String>): RetryingCall<ApiListRespVo>

    /**
     * Sends the same request as getApiList, turning each queryParams entry into a URL query
     * parameter, but delivers the result as a Single.
     */
    @GET
    fun getApiListRx(@Url url: String, @QueryMap queryParams: Map<String, String>): RetrofitRequest<Single<ApiListRespVo>, ApiListRespVo>

    /**
     * The ConfigReqVo is serialized by the Retrofit converter as the request body, and the reply
     * decodes into AppConfigRespVo.
     */
    @POST
    fun postAppConfigRx(@Url url: String, @Body reqVo: ConfigReqVo): RetrofitRequest<Single<AppConfigRespVo>, AppConfigRespVo>

    /**
     * The body is an array, decoded straight into a list of beacon campaigns with no wrapper
     * object.
     */
    @GET
    fun getEventBeaconList(@Url url: String): RetrofitRequest<Single<List<BeaconCampaignRespVo>>, List<BeaconCampaignRespVo>>

    /**
     * The menu also comes back as a bare array, held in an ArrayList.
     */
    @GET
    fun getMenu(@Url url: String): RetryingCall<ArrayList<MenuRespVo>>

    /**
     * getWeatherChannelRx reads the same TabMenuRespVo shape from whatever URL it is given.
     */
    @GET
    fun getTabMenu(@Url url: String): RetryingCall<TabMenuRespVo>

    /**
     * getNaviEvent and getNaviWebView share the MenuRespVo shape, so only the URL tells them
     * apart.
     */
    @GET
    fun getNaviEvent(@Url url: String): RetryingCall<MenuRespVo>

    /**
     * Single form of getNaviEvent, with the same request and response.
     */
    @GET
    fun getNaviEventRx(@Url url: String): RetrofitRequest<Single<MenuRespVo>, MenuRespVo>

    @GET
    fun getNaviWebView(@Url url: String): RetryingCall<MenuRespVo>

    // ---- ads ----

    @GET
    fun getPrimaryAdMedia(@Url url: String): RetryingCall<PrimaryAdRespVo>

    /**
     * Single form of getPrimaryAdMedia, although the name differs; both decode PrimaryAdRespVo.
     */
    @GET
    fun getPrimaryAdRx(@Url url: String): RetrofitRequest<Single<PrimaryAdRespVo>, PrimaryAdRespVo>

    /**
     * Posts the AdListReqVo as the body; postAdListRx sends the identical request for a Single.
     */
    @POST
    fun postAdList(@Url url: String, @Body reqVo: AdListReqVo): RetryingCall<AdListRespVo>

    @POST
    fun postAdListRx(@Url url: String, @Body reqVo: AdListReqVo): RetrofitRequest<Single<AdListRespVo>, AdListRespVo>

    // ---- albums ----

    @GET
    fun getAlbums(@Url url: String): RetryingCall<ArrayList<AlbumRespVo>>

    /**
     * Unlike getAlbums above, this call carries a request body, the PhotoReqVo.
     */
    @POST
    fun postPhotos(@Url url: String, @Body reqVo: PhotoReqVo): RetryingCall<PhotosRespVo>

    // ---- videos (bobuting) ----

    @GET
    fun getFrBoBuTing002Rx(@Url url: String): RetrofitRequest<Single<FrBoBuTing002RespVo>, FrBoBuTing002RespVo>

    /**
     * This call and getFrBoBuTing003Rx read the same response; the caller picks callback or Single
     * delivery.
     */
    @GET
    fun getFrBoBuTing003(@Url url: String): RetryingCall<FrBoBuTing003RespVo>

    @GET
    fun getFrBoBuTing003Rx(@Url url: String): RetrofitRequest<Single<FrBoBuTing003RespVo>, FrBoBuTing003RespVo>

    /**
     * The Item entries of this response convert to VideoBean through
     * FrBoBuTing004RespVo.Item.toVideoBean.
     */
    @GET
    fun getFrBoBuTing004(@Url url: String): RetryingCall<FrBoBuTing004RespVo>

    @GET
    fun getFrBoBuTing005(@Url url: String): RetryingCall<FrBoBuTing005RespVo>

    /**
     * Single twin of getFrBoBuTing005, with the same response type and the same mapping.
     */
    @GET
    fun getFrBoBuTing005Rx(@Url url: String): RetrofitRequest<Single<FrBoBuTing005RespVo>, FrBoBuTing005RespVo>

    /**
     * Callback-only; this interface has no Rx variant for it.
     */
    @GET
    fun getFrBoBuTing007(@Url url: String): RetryingCall<FrBoBuTing007RespVo>

    /**
     * The videos of this response convert through TvWallVideoMapper.toVideoBeans, which skips null
     * entries.
     */
    @GET
    fun getFrBoBuTing008(@Url url: String): RetryingCall<FrBoBuTing008RespVo>

    /**
     * Single-only; this interface has no callback variant for it.
     */
    @GET
    fun getFrBoBuTing009Rx(@Url url: String): RetrofitRequest<Single<BoBuTing009RespVo>, BoBuTing009RespVo>

    @GET
    fun getIsLive(@Url url: String): RetryingCall<IsLiveRespVo>

    @POST
    fun postLiveList(@Url url: String): RetryingCall<LiveListRespVo>

    @GET
    fun getHolaThumbInfo(@Url url: String): RetryingCall<HolaThumbnailInfoRespVo>

    // ---- common features ----

    @POST
    fun postFrCommon001Rx(@Url url: String, @Body reqVo: FrCommon001ReqVo): RetrofitRequest<Single<FrCommon001RespVo>, FrCommon001RespVo>

    @GET
    fun getFbCommentCount(@Url url: String): RetryingCall<FbCommentCountRespVo>

    @GET
    fun getFeatureTutorials(@Url url: String): RetryingCall<FeatureTutorialRespVo>

    /**
     * Returns the body undecoded as an OkHttp ResponseBody; the receiver must read and close it,
     * or the connection is not released.
     */
    @GET
    fun getRawData(@Url url: String): RetryingCall<ResponseBody>

    /**
     * Single form of getRawData; the ResponseBody must still be closed by whoever consumes it.
     */
    @GET
    fun getRawDataRx(@Url url: String): RetrofitRequest<Single<ResponseBody>, ResponseBody>

    /**
     * There is no query parameter argument, so the lookup terms must already be in the URL.
     */
    @GET
    fun getGeocodeRx(@Url url: String): RetrofitRequest<Single<GeoCodeRespVo>, GeoCodeRespVo>

    /**
     * Yields a Gson JsonElement tree, so the caller inspects the shape at run time instead of
     * relying on a typed class.
     */
    @GET
    fun getJsonElementRx(@Url url: String): RetrofitRequest<Single<JsonElement>, JsonElement>

    @GET
    fun getCoverageItemRx(@Url url: String): RetrofitRequest<Single<CoverageRespVo>, CoverageRespVo>

    /**
     * Returns a RetrofitRequest for a Single despite lacking the Rx suffix; the body is a bare
     * array.
     */
    @GET
    fun getRegionCode(@Url url: String): RetrofitRequest<Single<List<RegionCodeRespVo>>, List<RegionCodeRespVo>>

    /**
     * The body is a bare array of real-time items, delivered as a Single.
     */
    @GET
    fun getRealTimeItemRx(@Url url: String): RetrofitRequest<Single<List<RealTimeRespVo>>, List<RealTimeRespVo>>

    /**
     * Decodes the same TabMenuRespVo shape as getTabMenu.
     */
    @GET
    fun getWeatherChannelRx(@Url url: String): RetrofitRequest<Single<TabMenuRespVo>, TabMenuRespVo>

    /**
     * The body is an object whose keys map to lists of daily weather; toWeatherBeanMap converts it
     * whole, keeping each key and each list's order.
     */
    @GET
    fun getWeatherItemRx(@Url url: String): RetrofitRequest<Single<Map<String, List<WeatherRespVo.DailyWeatherRespVo>>>, Map<String, List<WeatherRespVo.DailyWeatherRespVo>>>

    // ---- tracking ----

    @POST
    fun postDmp(@Url url: String, @Body reqVo: DmpReqVo): RetryingCall<Void>

    /**
     * Void discards any body, so the caller learns only whether the HTTP status was successful.
     */
    @GET
    fun getVoidRequest(@Url url: String): RetryingCall<Void>

    // ---- invoice ----

    @GET
    fun getInvoiceInfo(@Url url: String): RetryingCall<GetInvoiceInfoRespVo>

    /**
     * Callback-only, like getInvoiceInfo.
     */
    @GET
    fun getInvoiceResources(@Url url: String): RetryingCall<InvoiceResourcesRespVo>

    // ---- news ----

    @GET
    fun getNewsItemRx(@Url url: String): RetrofitRequest<Single<JsonElement>, JsonElement>

    /**
     * Posts a NewsContentReqVo for typed content, while getNewsItemRx above returns news as an
     * untyped JsonElement.
     */
    @POST
    fun postNewsContent(@Url url: String, @Body reqVo: NewsContentReqVo): RetryingCall<NewsContentRespVo>

    @GET
    fun getLiveNews(@Url url: String): RetryingCall<LiveNewsRespVo>

    @GET
    fun getBlinkFeedNews(@Url url: String): RetryingCall<GetBlinkFeedNewsRespVo>

    // ---- push ----

    @GET
    fun getRegPush(@Url url: String): RetryingCall<RegPushRespVo>

    @GET
    fun getPushChannels(@Url url: String): RetryingCall<GetPushChannelRespVo>

    // ---- search ----

    @GET
    fun getSearchedNews(@Url url: String): RetryingCall<SearchNewsRespVo>

    /**
     * The videos convert through VideoMapper.toVideoBeans, which carries only id, title, image,
     * adult flag, date, play time and description.
     */
    @GET
    fun getSearchedVideos(@Url url: String): RetryingCall<SearchVideosRespVo>

    @GET
    fun getSearchedAlbums(@Url url: String): RetryingCall<SearchAlbumsRespVo>

    /**
     * The tagged results convert through TaggedVideoMapper.toVideoBeans, which builds the same
     * reduced VideoBean as VideoMapper.
     */
    @GET
    fun getTaggedVideos(@Url url: String): RetryingCall<SearchTaggedVideosRespVo>

    // ---- events ----

    @GET
    fun getNEventInfoRx(@Url url: String): RetrofitRequest<Single<NEInfoRespVo>, NEInfoRespVo>

    @GET
    fun getNEventChannelsRx(@Url url: String): RetrofitRequest<Single<NEChannelRespVo>, NEChannelRespVo>

    @GET
    fun getNEventVideosRx(@Url url: String): RetrofitRequest<Single<NEVideosRespVo>, NEVideosRespVo>

    @GET
    fun getNEventVideoInfoRx(@Url url: String): RetrofitRequest<Single<NEVideoInfoRespVo>, NEVideoInfoRespVo>

    @GET
    fun getNEventParticipantListRx(@Url url: String): RetrofitRequest<Single<NEParticipantListRespVo>, NEParticipantListRespVo>

    /**
     * Among the event calls, this is the one with a callback form; the others are Single-only.
     */
    @GET
    fun getNEventLiveInfo(@Url url: String): RetryingCall<List<NELiveInfoRespVo>>

    /**
     * Single twin of getNEventLiveInfo; both decode a bare array of live info.
     */
    @GET
    fun getNEventLiveInfoRx(@Url url: String): RetrofitRequest<Single<List<NELiveInfoRespVo>>, List<NELiveInfoRespVo>>

    /**
     * sign is the SignParams signature of the vote values, sent as a header.
     */
    @POST
    fun postNEventVoteRecordRx(@Header("sign") sign: String, @Url url: String, @Body reqVo: NEVoteRecordReqVo): RetrofitRequest<Single<NEVoteRecordRespVo>, NEVoteRecordRespVo>

    /**
     * Carries the same sign header as postNEventVoteRecordRx, here alongside the NEVoteResultReqVo
     * body.
     */
    @POST
    fun postNEventVoteRx(@Header("sign") sign: String, @Url url: String, @Body reqVo: NEVoteResultReqVo): RetrofitRequest<Single<NEVoteResultRespVo>, NEVoteResultRespVo>

    // ---- OTP ----

    @POST
    fun postOtpForRegisterAndLogin(@Url url: String, @Body reqVo: OtpBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<OtpRespVo>>, MemberXBaseInfoRespVo<OtpRespVo>>

    /**
     * MemberXBaseInfoRespVo wraps a typed payload, here OtpVerificationRespVo; calls typed
     * MemberXBaseRespVo have no payload type parameter.
     */
    @POST
    fun postOtpVerification(@Url url: String, @Body reqVo: OtpVerificationReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<OtpVerificationRespVo>>, MemberXBaseInfoRespVo<OtpVerificationRespVo>>

    /**
     * Uses the same OtpBaseReqVo body and OtpRespVo payload as postOtpForRegisterAndLogin; only
     * the URL differs.
     */
    @POST
    fun postOtpForForgetPassword(@Url url: String, @Body reqVo: OtpBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<OtpRespVo>>, MemberXBaseInfoRespVo<OtpRespVo>>

    // ---- MemberX ----

    @POST
    fun postMemberRegister(@Url url: String, @Body reqVo: MemberXPostRegisterReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXRegisterRespVo>>, MemberXBaseInfoRespVo<MemberXRegisterRespVo>>

    /**
     * The login payload arrives as MemberXLoginRespVo inside the base wrapper.
     */
    @POST
    fun postMemberLogin(@Url url: String, @Body reqVo: MemberXPostLoginReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXLoginRespVo>>, MemberXBaseInfoRespVo<MemberXLoginRespVo>>

    /**
     * MemberXGetInfoBaseReqVo is also the body for logout, key extend, channel subscription state,
     * chat room key and temp code.
     */
    @POST
    fun postMemberInfo(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXInfoRespVo>>, MemberXBaseInfoRespVo<MemberXInfoRespVo>>

    @POST
    fun postMemberUpdateInfo(@Url url: String, @Body reqVo: MemberXUpdateInfoReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * The profile fields go as the "data" part and the optional image as the file part; a null
     * file part is left out.
     */
    @Multipart
    @POST
    fun postMemberUpdateInfo(@Url url: String, @Part("data") reqVo: MemberXUpdateInfoReqVo, @Part file: MultipartBody.Part?): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberChangePassword(@Url url: String, @Body reqVo: MemberXChangePasswordReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * This call and the two after it each take their own request type, and all three return
     * MemberXBaseRespVo.
     */
    @POST
    fun postMemberForgetPassword(@Url url: String, @Body reqVo: MemberXPostForgetPasswordReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberForgetPasswordPhoneVerified(@Url url: String, @Body reqVo: MemberXPostForgetPasswordPhoneVerifiedReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberForgetPasswordByEmail(@Url url: String, @Body reqVo: MemberXPostForgetPasswordByEmailReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * Logout sends the same base request as member info but returns no payload type.
     */
    @POST
    fun postMemberLogout(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * The extended key arrives as MemberXExtendKeyRespVo inside the wrapper.
     */
    @POST
    fun postMemberKeyExtend(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXExtendKeyRespVo>>, MemberXBaseInfoRespVo<MemberXExtendKeyRespVo>>

    @POST
    fun postMemberPhoneVerificationForOldMember(@Url url: String, @Body reqVo: MemberXPostPhoneVerificationForOldMemberReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * Writes the channel subscriptions; postMemberChannelSubscriptionState reads them back using
     * the shared base request.
     */
    @POST
    fun postMemberChannelSubscriptionUpdate(@Url url: String, @Body reqVo: MemberXUpdateNewsChannelSubscriptionReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberChannelSubscriptionState(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXChannelSubscriptionRespVo>>, MemberXBaseInfoRespVo<MemberXChannelSubscriptionRespVo>>

    @POST
    fun postMemberChatroomKey(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXChatRoomKeyRespVo>>, MemberXBaseInfoRespVo<MemberXChatRoomKeyRespVo>>

    @POST
    fun postMemberTempCode(@Url url: String, @Body reqVo: MemberXGetInfoBaseReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXTempCodeRespVo>>, MemberXBaseInfoRespVo<MemberXTempCodeRespVo>>

    // ---- MemberX bookmarks ----

    @POST
    fun postMemberNewsBookmarks(@Url url: String, @Body reqVo: MemberXGetBookmarksReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<NewsMemberXBookmarkRespVo>>, MemberXBaseInfoRespVo<NewsMemberXBookmarkRespVo>>

    /**
     * News, video and subcategory bookmark lists share MemberXGetBookmarksReqVo, and only the
     * response type tells the kinds apart.
     */
    @POST
    fun postMemberVideoBookmarks(@Url url: String, @Body reqVo: MemberXGetBookmarksReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<VideoMemberXBookmarkRespVo>>, MemberXBaseInfoRespVo<VideoMemberXBookmarkRespVo>>

    @POST
    fun postMemberSubcategoryBookmarks(@Url url: String, @Body reqVo: MemberXGetBookmarksReqVo): RetrofitRequest<Single<MemberXBaseInfoRespVo<ChannelMemberXBookmarkRespVo>>, MemberXBaseInfoRespVo<ChannelMemberXBookmarkRespVo>>

    /**
     * The body's type argument is Any?, so this one method posts the payload of any bookmark kind.
     */
    @POST
    fun postMemberAddBookmark(@Url url: String, @Body reqVo: MemberXAddBookmarkReqVo<Any?>): RetrofitRequest<Single<MemberXBaseInfoRespVo<MemberXAddBookmarkRespVo>>, MemberXBaseInfoRespVo<MemberXAddBookmarkRespVo>>

    /**
     * Batch form of the add, with the same Any? payload typing; the reply has no payload type.
     */
    @POST
    fun postMemberBatchUploadBookmarks(@Url url: String, @Body reqVo: MemberXBatchAddBookmarksReqVo<Any?>): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberBookmarkUpdate(@Url url: String, @Body reqVo: MemberXUpdateBookmarkReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    @POST
    fun postMemberDeleteBookmarks(@Url url: String, @Body reqVo: MemberXDeleteBookmarksReqVo): RetrofitRequest<Single<MemberXBaseRespVo>, MemberXBaseRespVo>

    /**
     * Returns a plain retrofit2 Call, so neither custom adapter applies; MemberApi.register tags
     * it in the RequestTagManager and enqueues it itself.
     */
    @POST
    fun postFrMember007(@Url url: String, @Body reqVo: net.lantetix.phone.mvp.data.requestvo.FrMember007ReqVo): retrofit2.Call<net.lantetix.phone.mvp.data.responsevo.FrMember007RespVo>

    /**
     * Plain Call for the legacy login, tracked and enqueued the same way by MemberApi.login.
     */
    @POST
    fun postFrMember001(@Url url: String, @Body reqVo: net.lantetix.phone.mvp.data.requestvo.FrMember001ReqVo): retrofit2.Call<net.lantetix.phone.mvp.data.responsevo.FrMember001RespVo>
}
