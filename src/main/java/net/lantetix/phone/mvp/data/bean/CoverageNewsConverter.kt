package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.AlbumMapper
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper
import net.lantetix.phone.util.TimeUtils

fun CoverageNewsBean.toItemBean(): HaveReadBean {
    return this.toDataTypeItem()
}

/**
 * Fields not set here keep whatever AlbumMapper produces for an empty AlbumRespVo.
 */
fun CoverageNewsBean.toAlbumBean(): AlbumBean = AlbumMapper.toAlbumBean(AlbumRespVo()).also { albumBean ->
    // ======[ Shared ]======
    albumBean.id = this.id
    albumBean.title = this.title

    // ======[ Media ]======
    albumBean.img = this.image
    albumBean.pics = this.pics
    albumBean.isAdult = this.isAdult
}

/**
 * Fills a response VO first so VideoBeanMapper builds the VideoBean. date and playTime are
 * converted to seconds to match the VO fields.
 */
fun CoverageNewsBean.toVideoBean(): VideoBean = FrBoBuTing005RespVo().also { vo: FrBoBuTing005RespVo ->
    // ======[ Shared ]======
    vo.id = this.id
    vo.title = this.title
    vo.type = this.type

    // ======[ Media ]======
    vo.img = this.image
    vo.dateSec = TimeUtils.converter.toSeconds(this.date)
    vo.isAdult = this.isAdult

    // ======[ Video Identity ]======
    vo.videoType = this.videoType

    // ======[ Video Metadata ]======
    vo.playTimeSec = TimeUtils.converter.toSeconds(this.playTime)
}.run { VideoBeanMapper.toVideoBean(this) }

/**
 * 將 [CoverageNewsBean] 轉換成 `精簡` 形式的新聞 -- [TrimmedNewsBean]
 *
 * @return 一個包含原始 [CoverageNewsBean] 顯示必需資料的 [TrimmedNewsBean]
 */
fun CoverageNewsBean.toTrimmedNewsBean(): TrimmedNewsBean {
    return TrimmedNewsBean(
        id = this.id,
        type = this.type,
        title = this.title,
        isAdult = this.isAdult
    )
}

/**
 * 將一個 [CoverageNewsBean] 形式的 [Iterable] 中的 [CoverageNewsBean] 轉換成 `精簡` 形式的新聞 -- [TrimmedNewsBean]
 *
 * @return 一個包有所有原始 [CoverageNewsBean] 所有顯示必需資料的 [List]<[TrimmedNewsBean]>
 */
fun Iterable<CoverageNewsBean>.toTrimmedNewsBeans(): List<TrimmedNewsBean> = this.map { coverageNewsBean ->
    coverageNewsBean.toTrimmedNewsBean()
}

/**
 * 將 [CoverageNewsBean] 轉換成 [HaveReadBean]
 *
 * @return 從 [CoverageNewsBean] 轉換成的 [HaveReadBean]
 */
private fun CoverageNewsBean.toDataTypeItem(): HaveReadBean {

    // dataType 1 keeps the news type under cid 1. 2 maps to cid 2 and type 1. 3 maps to cid 1 and
    // type 2. Any other value maps to cid 1 and type 0.
    return when (dataType) {
        1 -> HaveReadBean(cid = 1.toShort(), newsId = id, newsType = type)
        2 -> HaveReadBean(cid = 2.toShort(), newsId = id, newsType = 1.toShort())
        3 -> HaveReadBean(cid = 1.toShort(), newsId = id, newsType = 2.toShort())
        else -> HaveReadBean(cid = 1.toShort(), newsId = id, newsType = 0.toShort())
    }
}

/**
 * Static access to the conversions above for Java and for callers that name the converter.
 */
object CoverageNewsConverter {
    @JvmStatic
    fun toItemBean(news: CoverageNewsBean): HaveReadBean = news.toItemBean()

    @JvmStatic
    fun toAlbumBean(news: CoverageNewsBean): AlbumBean = news.toAlbumBean()

    @JvmStatic
    fun toVideoBean(news: CoverageNewsBean): VideoBean = news.toVideoBean()

    @JvmStatic
    fun toTrimmedNewsBeans(news: Iterable<CoverageNewsBean>): List<TrimmedNewsBean> = news.toTrimmedNewsBeans()
}
