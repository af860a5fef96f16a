package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AdBean

object PrimaryAdMapper {
    /**
     * The primary ad is shown for DEFAULT_DURATION with its first image size; sizes and the kind
     * id arrive as text, and text that is not a number reads as 0.
     */
    @JvmStatic
    fun toPrimaryAdBean(vo: PrimaryAdRespVo): AdBean = AdBean(
        position = 0,
        kindId = vo.kindId!!.toLongOrNull() ?: 0L,
        title = vo.title!!,
        linkUrl = vo.linkUrl!!,
        fileWidth = vo.fileWidth1!!.toIntOrNull() ?: 0,
        fileHeight = vo.fileHeight1!!.toIntOrNull() ?: 0,
        fileDuration = PrimaryAdRespVo.DEFAULT_DURATION,
        fileName1 = vo.fileName1!!,
        fileName2 = vo.fileName2!!,
        fileName3 = vo.fileName3!!,
        fileName4 = vo.fileName4!!,
        fileVideoWidth = 0,
        fileVideoHeight = 0,
        fileVideo = vo.fileVideo!!,
        impressionUrl = "",
        appLinkType = vo.appLinkType!!,
        lastModifyTime = vo.lastModTime!!
    )
}
