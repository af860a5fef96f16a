/*
 * Turns paged bookmark responses for news, videos and subcategories into list beans. Each builder
 * reads info.count and info.data, maps each entry's string ids through NumberParser with a 0L
 * default, and passes the fields named in seconds through TimeUtils.toMillis. The message fields
 * come from toResponseBean in MemberXResponseMapperKt. Parsed id fields fall back to a default,
 * but campaign and the param fields use !!, so a null there throws.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryListBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoListBean
import net.lantetix.phone.util.TimeUtils
import net.lantetix.phone.util.NumberParser

fun MemberXBaseInfoRespVo<NewsMemberXBookmarkRespVo>.toNewsBookmarkListBean(
): MemberXBookmarkNewsListBean {
    // count is taken as the server sent it and is not checked against the list size. A null info
    // gives count 0 and an empty list.
    val count = info?.count ?: 0
    val list = info?.data?.map {
        // A missing param is replaced with a new MemberXBookmarkRespVo.News(), so whether the !!
        // reads below succeed depends on that class's own values.
        val param = it.param ?: MemberXBookmarkRespVo.News()
        // An unparsable favoriteId is passed 0L as its default, so such entries cannot be told
        // apart by id.
        val favoriteId = NumberParser.parseLongOrDefault(it.favoriteId, 0L)
        val mainId = NumberParser.parseLongOrDefault(it.mainId, 0L)
        val subId = NumberParser.parseLongOrDefault(it.subId, 0L)
        val bookmarkTime = NumberParser.parseLongOrDefault(it.bookmarkTimeSec, 0L)
        MemberXBookmarkNewsBean(
                favoriteId = favoriteId,
                campaign = it.campaign!!,
                mainId = mainId,
                subId = subId,
                bookmarkTime = TimeUtils.toMillis(bookmarkTime),
                title = param.title!!,
                img = param.img!!,
                isAdult = param.isAdult!!,
                date = TimeUtils.toMillis(param.dateSec!!)
        )
    } ?: emptyList()
    return MemberXBookmarkNewsListBean(
            count = count,
            data = list,
            respInfo = toResponseBean()
    )
}

/**
 * Works the same way as the news mapper. Here the date comes from publishTimeSec, and the extra
 * playTime also goes through TimeUtils.toMillis.
 */
fun MemberXBaseInfoRespVo<VideoMemberXBookmarkRespVo>.toVideoBookmarkListBean(): MemberXBookmarkVideoListBean {
    val count = info?.count ?: 0
    val list = info?.data?.map {
        val param = it.param ?: MemberXBookmarkRespVo.Video()
        val favoriteId = NumberParser.parseLongOrDefault(it.favoriteId, 0L)
        val mainId = NumberParser.parseLongOrDefault(it.mainId, 0L)
        val subId = NumberParser.parseLongOrDefault(it.subId, 0L)
        val bookmarkTime = NumberParser.parseLongOrDefault(it.bookmarkTimeSec, 0L)
        MemberXBookmarkVideoBean(
                favoriteId = favoriteId,
                campaign = it.campaign!!,
                mainId = mainId,
                subId = subId,
                bookmarkTime = TimeUtils.toMillis(bookmarkTime),
                title = param.title!!,
                img = param.img!!,
                isAdult = param.isAdult!!,
                date = TimeUtils.toMillis(param.publishTimeSec!!),
                playTime = TimeUtils.toMillis(param.playTimeSec!!)
        )
    } ?: emptyList()
    return MemberXBookmarkVideoListBean(
            count = count,
            data = list,
            respInfo = toResponseBean()
    )
}

/**
 * Subcategory entries have no param object. Besides the shared ids and bookmark time, only
 * firstVideoCreateTimeSec is read, and it also gets 0L as its parse default.
 */
fun MemberXBaseInfoRespVo<ChannelMemberXBookmarkRespVo>.toSubcategoryBookmarkListBean(
): MemberXBookmarkSubcategoryListBean {
    val count = info?.count ?: 0
    val list = info?.data?.map {
        val favoriteId = NumberParser.parseLongOrDefault(it.favoriteId, 0L)
        val mainId = NumberParser.parseLongOrDefault(it.mainId, 0L)
        val subId = NumberParser.parseLongOrDefault(it.subId, 0L)
        val bookmarkTime = NumberParser.parseLongOrDefault(it.bookmarkTimeSec, 0L)
        val videoCreateTime = NumberParser.parseLongOrDefault(it.firstVideoCreateTimeSec, 0L)
        MemberXBookmarkSubcategoryBean(
                favoriteId = favoriteId,
                campaign = it.campaign!!,
                mainId = mainId,
                subId = subId,
                bookmarkTime = TimeUtils.toMillis(bookmarkTime),
                firstVideoCreateTime = TimeUtils.toMillis(videoCreateTime)
        )
    } ?: emptyList()
    return MemberXBookmarkSubcategoryListBean(
            count = count,
            data = list,
            respInfo = toResponseBean()
    )
}
