/*
 * Builds video channel-category lists that include the user's subcategory bookmarks, by zipping
 * remote category or event-section data with locally stored bookmarks matched against the remote
 * subcategory list. getBookmarkSubcategoryList is the shared core: it zips local bookmark entities
 * with loaded subcategories. loadSubcategoryBookmarkList and loadBookmarkList each zip that result
 * with channel data and pass both through mergeEventAndBookmarks. A top-bar item, led by a fixed
 * "add subcategory" entry, is prepended when the campaign API is available, and getBookmark
 * returns that item on its own. Bookmark add and remove calls are forwarded to the bookmark
 * source.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.contract.SubcategoryBookmarkSource
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper
import net.lantetix.phone.mvp.data.responsevo.SubcategoryRespVo
import net.lantetix.phone.mvp.data.responsevo.VideoChannelCategoryRespVo
import net.lantetix.phone.mvp.data.responsevo.toVideoChannelCategoryBean
import net.lantetix.phone.mvp.model.api.BobutingApi
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.MediaApi
import net.lantetix.phone.mvp.model.api.NewsEventApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController

class VideoChannelCategoryRepository(logTag: String,
            private val channelId: Long = 0L,
            private val boBuTingApiModel: MediaApi = BobutingApi(VideoChannelCategoryRepository::class.java.simpleName),
            private val eventApiModel: NewsEventApi = EventApi(VideoChannelCategoryRepository::class.java.simpleName),
            private val bookmarkRepository: MemberBookmarkSource =
                    BookmarkPresenter(VideoChannelCategoryRepository::class.java.simpleName))
        : BaseRepository(logTag), SubcategoryBookmarkSource {

    companion object {

    }

    /**
     * Read once at construction, and it must be declared before addSubcategoryBean, whose
     * initializer reads it through createAddSubcategoryBean.
     */
    private val addSubcategoryLabel:String = ProviderRegistry.stringRes.getString(R.string.subscription_bar_add_subcategory_plus)

    /**
     * Created once and reused as the first entry of every top bar this instance builds.
     */
    private val addSubcategoryBean: SubcategoryBean = createAddSubcategoryBean()

    override fun loadSubcategoryBookmarkList(): Single<List<VideoChannelCategoryBean>> {
        val bookmarkSubcategories: Single<List<SubcategoryBean>> = getBookmarkSubcategoryList().subscribeOn(Schedulers.io())
        val channels: Single<List<VideoChannelCategoryBean>> = boBuTingApiModel
                .service
                .getCategoryList()
                .subscribeOn(Schedulers.io())

        // Both sources run on the io scheduler, and zipWith emits once both succeed. The bookmark
        // side falls back to empty lists on error, but an error from getCategoryList fails the
        // result.
        val result: Single<List<VideoChannelCategoryBean>> = bookmarkSubcategories
                .zipWith(channels, BiFunction { subcates, channels ->

                    return@BiFunction mergeEventAndBookmarks(channels, subcates).toMutableList().apply {
                        // The top bar goes in at index 0, ahead of the merged categories, only
                        // when the campaign API is available.
                        if (EtAppController.hasCampaignApi(ProviderRegistry.appData)) {
                            this.add(0, buildChannelTopBar(subcates))
                        }
                    }
                })

        return result
    }

    override fun loadSubcategories(): Single<List<SubcategoryBean>> {

        // Any failure from getSubcategories becomes an empty list, so the zips that use this never
        // fail because of it.
        return boBuTingApiModel
                .service
                .getSubcategories()
                .onErrorReturn(ErrorFallbackSubcategoryList)
    }

    override fun loadBookmarkList(): Single<List<VideoChannelCategoryBean>> {

        // Event sections for channelId, which is 0 unless given, are converted to categories
        // before they are merged with the bookmarks.
        val convertedList: Single<List<VideoChannelCategoryBean>> = eventApiModel.getEventSections(channelId)
                .subscribeOn(Schedulers.io())
                .map(ChannelCategoryMapper)

        val bookmarkSubcategories: Single<List<SubcategoryBean>> = getBookmarkSubcategoryList().subscribeOn(Schedulers.io())

        return convertedList.zipWith(bookmarkSubcategories, BiFunction { mainList, bookmarkList ->
            mergeEventAndBookmarks(mainList, bookmarkList)
        })
    }

    override fun getBookmark(): Single<VideoChannelCategoryBean> {

        // Builds the same top bar that loadSubcategoryBookmarkList prepends, but without the
        // campaign check.
        return getBookmarkSubcategoryList()
                .map { subcategories ->

                    buildChannelTopBar(subcategories)
                }
    }

    override fun addSubcategoryBookmark(bean: SubcategoryBean): Single<MemberXBookmarkSubcategoryBean> {
        // Sends the subcategory's id and firstVideoUpdateTime, together with the current time, to
        // the bookmark source.
        return bookmarkRepository.addSubcategoryBookmark(bean.id, bean.firstVideoUpdateTime, DateTimeHelper.nowMillis())
    }

    override fun removeSubcategoryBookmark(subcategoryId: Long): Single<MemberXBaseRespVo> {
        return bookmarkRepository.deleteBookmark(EtAppController.bookmarkSubcategoryCampaign, subcategoryId)
    }

    private fun getBookmarkSubcategoryList():  Single<List<SubcategoryBean>> {

        // Errors from the local bookmark store become an empty list, so the zip below still emits.
        val bookmarkEntity : Single<List<SubcategoryBookmarkEntity>> = bookmarkRepository.loadLocalSubcategoryBookmarks().subscribeOn(Schedulers.io()).onErrorReturn(ErrorFallbackBookmarkList)

        val subcategories : Single<List<SubcategoryBean>> = loadSubcategories()
                .subscribeOn(Schedulers.io())

        return bookmarkEntity.zipWith(subcategories, BiFunction { bookmarkEntityList, subcategories ->

           buildBookmarkSubcategories(bookmarkEntityList, subcategories)
        })
    }

    private fun buildChannelTopBar(bookmarkSubcategories: List<SubcategoryBean>): VideoChannelCategoryBean {

        val list = mutableListOf<SubcategoryBean>()

        // The add entry always comes first, followed by the bookmarks in their given order; for
        // example, two bookmarks give a three-item list.
        list.add(addSubcategoryBean)

        val listMutable = bookmarkSubcategories.toMutableList()

        list.addAll(listMutable)

        return toVideoChannelCategoryBean(VideoChannelCategoryRespVo()).apply {
            // The bean starts from an empty response object, and only type and subscriptions are
            // set here.
            type = 3
            subscriptions = list
        }
    }

    private fun buildBookmarkSubcategories(
            bookmarkEntityList: List<SubcategoryBookmarkEntity>,
            subcategories: List<SubcategoryBean>): List<SubcategoryBean> {

        // Keeps the bookmark order and drops any bookmark whose id matches no loaded subcategory.
        // A match is the SubcategoryBean from the loaded list, and it is mutated in place.
        return bookmarkEntityList
                .map { bookmarkEntity ->

                    val matchedSubcategory: SubcategoryBean? = subcategories.firstOrNull { subcategory ->
                        subcategory.id == bookmarkEntity.id
                    }

                    matchedSubcategory?.let {

                        // For example, a stored videoUpdateTime of 1000 against a
                        // firstVideoUpdateTime of 2000 sets label to "N"; equal times leave the
                        // label unchanged.
                        if (bookmarkEntity.videoUpdateTime < it.firstVideoUpdateTime) {
                            it.label = "N"
                        }

                        it.favoriteId = bookmarkEntity.favoriteId
                        it.bookmarkTime = bookmarkEntity.createTime

                    } ?: return@map null

                    return@map matchedSubcategory
                }
                .filterNotNull()

    }

    private fun mergeEventAndBookmarks(mainList: List<VideoChannelCategoryBean>, bookmarkList: List<SubcategoryBean>): List<VideoChannelCategoryBean> {

        // Only the side effect matters here: each type 1 item with a channel takes its favoriteId
        // from the bookmark that has the same id. Channels with no matching bookmark keep their
        // value.
        mainList.filter { item -> item.type == 1 && item.channel != null }.map { item ->

            item.channel?.let { channel ->
                channel.also {
                    bookmarkList.firstOrNull { it.id == channel.id }?.let {
                        channel.favoriteId = it.favoriteId

                    } ?: return@map
                }
            }
        }

        // Returns the same list instance it was given, with its channels updated in place.
        return mainList
    }

    private fun createAddSubcategoryBean(): SubcategoryBean{
        // Starts from an empty response object and sets only the label, the icon and the data
        // type.
        return SubcategoryMapper.toSubcategoryBean(SubcategoryRespVo()).apply {
            title = addSubcategoryLabel
            imageResId = R.drawable.btn_add
            dataType = 70
        }
    }
}
