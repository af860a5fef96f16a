package net.lantetix.phone.mvp.data.responsevo

import android.graphics.Color
import net.lantetix.phone.mvp.data.bean.CoverageListBean
import net.lantetix.phone.mvp.data.bean.NewsFocusBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.SubChannelBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.util.TimeUtils

/**
 * Dates and play times arrive in seconds and are kept in milliseconds.
 */
fun NewsFocusRespVo.toNewsFocusBean(): NewsFocusBean = NewsFocusBean(
    news!!.map { it.toNewsItemBean() },
    subChannels!!.map { it.toSubChannelBean() },
    coverageList!!.map { it.toCoverageListBean() },
    videos!!.map { it.toVideoBean() },
    vdoSubChannels!!.map { it.toSubChannelBean() }
)

fun NewsRespVo.toNewsItemBean(): NewsItemBean =
    NewsItemBean(type!!, id!!, title!!, image!!, isVideo!!, isAdult!!, TimeUtils.toMillis(dateSec))

fun SubChannelRespVo.toSubChannelBean(): SubChannelBean =
    SubChannelBean(id!!, type!!, url!!, title!!, image!!, ad1Code!!, ad2Code!!, ad2TimeSec!!, ad3Code!!)

/**
 * The colors arrive as "#AARRGGBB" text; the response gives its defaults when one is missing.
 */
fun CoverageListRespVo.toCoverageListBean(): CoverageListBean = CoverageListBean(
    id!!, tagName!!, Color.parseColor(tagTextColor), Color.parseColor(tagBgColor), title!!,
    Color.parseColor(textColor), news!!.map { it.toCoverageNewsBean() }.toMutableList(), pos!!,
    tags!!.map { it.toTagBean() }.toMutableList()
)

fun NewsFocusRespVo.VideoRespVo.toVideoBean(): VideoBean = VideoBean(
    id!!, title!!, type!!, img!!, url!!, playUrl!!, raw!!, isAdult!!, TimeUtils.toMillis(dateSec), shareLink!!, 0,
    TimeUtils.toMillis(playTimeSec), "", 0L, 0L, "", "", true, "", "", null
).apply { this.tags = this@toVideoBean.tags!! }

object NewsItemMapper {
    /**
     * Search results carry no video flag, so each item counts as plain news.
     */
    @JvmStatic
    fun toNewsItemBeans(news: List<SearchNewsRespVo.News>): ArrayList<NewsItemBean> = news.mapTo(ArrayList()) {
        NewsItemBean(it.type!!.toShort(), it.id!!, it.title!!, it.img!!, false, it.adult!!, TimeUtils.toMillis(it.dateSec))
    }
}
