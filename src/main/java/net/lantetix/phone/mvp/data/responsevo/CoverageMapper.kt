/*
 * Maps a coverage response to CoverageBean and converts its news entries and tags with the two
 * helpers below. NewsFocusMapper also calls those two helpers.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.util.TimeUtils

/**
 * ad2TimeSec is passed on as sent, without the millisecond conversion that the news dates get.
 */
fun CoverageRespVo.toCoverageBean(): CoverageBean = CoverageBean(
    id!!, title!!, description!!, image!!, news!!.map { it.toCoverageNewsBean() }, ad1Code!!, ad2Code!!,
    ad2TimeSec!!, ad3Code!!, tags!!.map { it.toTagBean() }
)

object CoverageMapper {
    @JvmStatic
    fun toBean(vo: CoverageRespVo): CoverageBean = vo.toCoverageBean()
}

/**
 * date and playTime are kept in milliseconds.
 */
fun CoverageNewsRespVo.toCoverageNewsBean(): CoverageNewsBean = CoverageNewsBean(
    id!!, title!!, dataType!!, type!!, image!!, TimeUtils.toMillis(dateSec), isAdult!!, videoType!!,
    TimeUtils.toMillis(playTimeSec), pics!!
)

/**
 * Copies the tag fields one to one.
 */
fun TagRespVo.toTagBean(): TagBean = TagBean(id!!, title!!, type!!, url!!, json!!)
