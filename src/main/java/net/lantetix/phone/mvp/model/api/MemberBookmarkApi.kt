/*
 * Talks to the member bookmark service for news, video and subcategory bookmarks on behalf of the
 * account held in memberX.fixedBean. Every request goes to the lazily resolved MEMBERX url and
 * carries a method name, partnerId "app", a signature from getSignature() and the account read at
 * call time. Each request is tagged by buildBookmarkPath from a campaign and an action. Public add
 * and upload methods only convert their input and delegate to addBookmark or batchUploadBookmarks.
 * Results pass through checkInfoResponse or checkResponse, or, for adds, through throwIfError,
 * requireInfo and requireBean, before they reach the caller.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.logging.mapAsync
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.database.bookmark.NewsBookmarkEntity
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.database.bookmark.VideoBookmarkEntity
import net.lantetix.phone.database.bookmark.toNewsBatchAddRequest
import net.lantetix.phone.database.bookmark.toSubcategoryBatchAddRequest
import net.lantetix.phone.database.bookmark.toVideoBatchAddRequest
import net.lantetix.phone.mvp.data.bean.MemberXAddBookmarkBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoListBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.toBookmarkNews
import net.lantetix.phone.mvp.data.bean.toVideoBookmark
import net.lantetix.phone.mvp.data.requestvo.MemberXAddBookmarkReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXBatchAddBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXDeleteBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXGetBookmarksReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateBookmarkReqVo
import net.lantetix.phone.mvp.data.responsevo.MemberXAddBookmarkRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.data.responsevo.toAddBookmarkBean
import net.lantetix.phone.mvp.data.responsevo.toNewsBookmarkListBean
import net.lantetix.phone.mvp.data.responsevo.toSubcategoryBookmarkListBean
import net.lantetix.phone.mvp.data.responsevo.toVideoBookmarkListBean
import net.lantetix.phone.mvp.data.responsevo.toResponseBean
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.TimeUtils

/**
 * Api for bookmark related operations.
 */

internal class MemberBookmarkApi(
    logTag: String,
    memberX: IEtMemberX = ProviderRegistry.memberX,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiException(logTag, memberX), BookmarkApi {

    /**
     * Resolved once on first use, so later changes to the MEMBERX endpoint in appData do not reach
     * this instance.
     */
    private val memberUrl by lazy { appData.getApiUrl(AccountUtils.ApiEndpoint.MEMBERX) }

    /**
     * nocache is forwarded unchanged in the request. The campaign sent comes from EtAppController at
     * call time.
     */
    override fun getNewsBookmarks(nocache: Boolean): Single<MemberXBookmarkNewsListBean> {
        // Read on each call rather than stored, so a request uses whichever account memberX holds
        // at that moment.
        val mbAccount = memberX.fixedBean
        // Captured once, so the campaign in the body and the campaign used for the request tag are
        // the same value.
        val campaign = EtAppController.bookmarkNewsCampaign
        // The map runs only if the Single from checkInfoResponse emits a value rather than an
        // error.
        return (
            api.postMemberNewsBookmarks(
                url = memberUrl,
                reqVo = MemberXGetBookmarksReqVo(
                    method = "get_favorites",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    campaign = campaign,
                    withParam = nocache
                )
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(campaign, "get_list")).build()
        ).checkInfoResponse().map { it.toNewsBookmarkListBean() }
    }

    /**
     * Same request as getNewsBookmarks but with the video campaign, and the result is converted
     * with toVideoBookmarkListBean.
     */
    override fun getVideoBookmarks(nocache: Boolean): Single<MemberXBookmarkVideoListBean> {
        val mbAccount = memberX.fixedBean
        val campaign = EtAppController.bookmarkVideoCampaign
        return (
            api.postMemberVideoBookmarks(
                url = memberUrl,
                reqVo = MemberXGetBookmarksReqVo(
                    method = "get_favorites",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    campaign = campaign,
                    withParam = nocache
                )
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(campaign, "get_list")).build()
        ).checkInfoResponse().map { it.toVideoBookmarkListBean() }
    }

    /**
     * Same request as getNewsBookmarks but with the subcategory campaign and its own list
     * conversion.
     */
    override fun getSubcategoryBookmarks(nocache: Boolean): Single<MemberXBookmarkSubcategoryListBean> {
        val mbAccount = memberX.fixedBean
        val campaign = EtAppController.bookmarkSubcategoryCampaign
        return (
            api.postMemberSubcategoryBookmarks(
                url = memberUrl,
                reqVo = MemberXGetBookmarksReqVo(
                    method = "get_favorites",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    campaign = campaign,
                    withParam = nocache
                )
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(campaign, "get_list")).build()
        ).checkInfoResponse().map { it.toSubcategoryBookmarkListBean() }
    }

    /**
     * The news id becomes mainId and its type, widened to Long, becomes subId; the payload is the
     * bean converted by toBookmarkNews, and no first-video time is sent.
     */
    override fun addNewsBookmark(bean: NewsItemBean, bookmarkTime: Long): Single<MemberXAddBookmarkBean> =
        this.addBookmark(EtAppController.bookmarkNewsCampaign, bean.id, bean.type.toLong(), null, bookmarkTime, bean.toBookmarkNews())

    /**
     * Video bookmarks send subId 0 rather than null and no first-video time; the payload comes
     * from toVideoBookmark.
     */
    override fun addVideoBookmark(bean: VideoBean, bookmarkTime: Long): Single<MemberXAddBookmarkBean> =
        this.addBookmark(EtAppController.bookmarkVideoCampaign, bean.id, 0, null, bookmarkTime, bean.toVideoBookmark())

    /**
     * The type argument Any is given explicitly because a null payload leaves PARAM nothing to
     * infer from. subId is null here, and of the three add methods this is the only one that
     * passes a first-video time.
     */
    override fun addSubcategoryBookmark(subcategoryId: Long, firstVideoTime: Long, bookmarkTime: Long): Single<MemberXAddBookmarkBean> =
        this.addBookmark<Any>(EtAppController.bookmarkSubcategoryCampaign, subcategoryId, null, firstVideoTime, bookmarkTime, null)

    /**
     * This sends "delete_favorites" for the given ids. The campaign only picks
     * the log tag and is not part of the request body.
     */
    override fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>): Single<MemberXBaseRespVo> {
        val mbAccount = memberX.fixedBean
        // Returns the checked base response as is, with no mapping into a bean, unlike the get
        // methods.
        return (
            api.postMemberDeleteBookmarks(
                url = memberUrl,
                reqVo = MemberXDeleteBookmarksReqVo(
                    method = "delete_favorites",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    ids = favoriteIdList
                )
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(campaign, "delete_list")).build()
        ).checkResponse()
    }

    /**
     * Each entity becomes one batch entry in list order; an empty list still produces a request
     * with an empty info list.
     */
    override fun uploadNewsBookmarks(list: List<NewsBookmarkEntity>): Single<MemberXBaseRespVo> =
        this.batchUploadBookmarks(EtAppController.bookmarkNewsCampaign, list.map { it.toNewsBatchAddRequest() })

    override fun uploadVideoBookmarks(list: List<VideoBookmarkEntity>): Single<MemberXBaseRespVo> =
        this.batchUploadBookmarks(EtAppController.bookmarkVideoCampaign, list.map { it.toVideoBatchAddRequest() })

    override fun uploadSubcategoryBookmarks(list: List<SubcategoryBookmarkEntity>): Single<MemberXBaseRespVo> =
        this.batchUploadBookmarks(EtAppController.bookmarkSubcategoryCampaign, list.map { it.toSubcategoryBatchAddRequest() })

    /**
     * A subcategory bookmark is updated by a "post_favorite" update carrying its favorite id and
     * first-video time, not by "delete_favorites". No campaign is sent.
     */
    override fun updateSubcategoryFirstVideoTime(favoriteId: Long, firstVideoTime: Long): Single<MemberXBaseRespVo> {
        val mbAccount = memberX.fixedBean
        return (
            api.postMemberBookmarkUpdate(
                url = memberUrl,
                reqVo = MemberXUpdateBookmarkReqVo(
                    method = "post_favorite",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    favoriteId = favoriteId
                ).apply {
                    // Converted with TimeUtils.converter.toSeconds, the same conversion
                    // addBookmark uses for its times, before it is set on the request.
                    this.firstVideoCreateTimeSec = TimeUtils.converter.toSeconds(firstVideoTime)
                }
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(EtAppController.bookmarkSubcategoryCampaign, "update")).build()
        ).checkResponse()
    }

    /**
     * Builds and sends a "put_favorite" request; PARAM is the type of the optional payload, so
     * each caller can attach its own bookmark object.
     */
    private fun <PARAM> addBookmark(
        campaign: String,
        favoriteId: Long,
        subId: Long?,
        firstVideoTime: Long?,
        bookmarkTime: Long,
        param: PARAM?
    ): Single<MemberXAddBookmarkBean> {
        val mbAccount = memberX.fixedBean
        val req = MemberXAddBookmarkReqVo<PARAM>(
            method = "put_favorite",
            partnerId = "app",
            partnerHash = getSignature(),
            account = mbAccount.account,
            campaign = campaign,
            mainId = favoriteId
        ).apply {
            this.subId = subId
            this.bookmarkTimeSec = TimeUtils.converter.toSeconds(bookmarkTime)
            // firstVideoCreateTimeSec is assigned only for a non-null time, so news and video adds
            // leave it at whatever MemberXAddBookmarkReqVo starts with.
            firstVideoTime?.let { this.firstVideoCreateTimeSec = TimeUtils.converter.toSeconds(it) }
            this.param = param
        }
        // Generic type arguments are erased at runtime, so this cast to
        // MemberXAddBookmarkReqVo<Any?> does no check on PARAM; it only adapts the request to the
        // parameter type of postMemberAddBookmark.
        return api.postMemberAddBookmark(memberUrl, req as MemberXAddBookmarkReqVo<Any?>)
            .setLogTag(logger.getTag())
            .setRequestTag(buildBookmarkPath(campaign, "add"))
            .build()
            .mapAsync { respVo ->
                throwIfError(respVo)
                // throwIfError runs first. The value returned by requireInfo is then cast to
                // MemberXAddBookmarkRespVo, which fails for any other type, and converted together
                // with the base fields from toResponseBean before requireBean receives it.
                requireInfo(respVo).let {
                    val baseResp = respVo.toResponseBean()
                    requireBean(respVo, (it as MemberXAddBookmarkRespVo).toAddBookmarkBean(baseResp))
                }
            }
    }

    /**
     * Sends one "post_favorites" request that holds all entries in info; as in deleteBookmarks,
     * the campaign only selects the request tag and is not sent.
     */
    private fun <PARAM> batchUploadBookmarks(campaign: String, data: List<MemberXBatchAddBookmarksReqVo.Data<PARAM>>): Single<MemberXBaseRespVo> {
        val mbAccount = memberX.fixedBean
        return (
            api.postMemberBatchUploadBookmarks(
                url = memberUrl,
                reqVo = MemberXBatchAddBookmarksReqVo(
                    method = "post_favorites",
                    partnerId = "app",
                    partnerHash = getSignature(),
                    account = mbAccount.account,
                    info = data
                )
            ).setLogTag(logger.getTag()).setRequestTag(buildBookmarkPath(campaign, "upload_list")).build()
        ).checkResponse()
    }

    /**
     * Matching is by equality with the EtAppController campaign values, and the first match wins. An
     * unknown campaign gets an empty last segment, so all unknown campaigns share one tag.
     */
    private fun buildBookmarkPath(campaign: String, action: String) = buildTag(
        arrayOf(
            "bookmark",
            action,
            when (campaign) {
                // For example, the video campaign with action "add" builds the tag from the array
                // "bookmark", "add", "video".
                EtAppController.bookmarkNewsCampaign -> "news"
                EtAppController.bookmarkVideoCampaign -> "video"
                EtAppController.bookmarkSubcategoryCampaign -> "subcategory"
                else -> ""
            }
        )
    )

    companion object
}
