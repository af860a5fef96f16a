/*
 * Maps a parsed ad-list response into the app's AdBean objects, one per entry. The @file:JvmName
 * annotation fixes the Java-visible class name for these top-level functions. Every mapped field
 * is unwrapped with !!, so a single null field in any entry throws and no list is returned.
 */
@file:JvmName("AdBeanMapperKt")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AdBean

/**
 * If ads itself is null, this throws before any entry is mapped. The output keeps the response
 * order.
 */
fun AdListRespVo.toAdBeans(): List<AdBean> {
    return ads!!.map { it.toAdBean() }
}

fun AdListRespVo.AdRespVo.toAdBean(): AdBean {
    return AdBean(
            position = position!!,
            kindId = kindId!!,
            title = title!!,
            linkUrl = linkUrl!!,
            fileWidth = fileWidth!!,
            fileHeight = fileHeight!!,
            fileDuration = fileDuration!!,
            fileName1 = fileName1!!,
            fileName2 = fileName2!!,
            fileName3 = fileName3!!,
            fileName4 = fileName4!!,
            fileVideoWidth = fileVideoWidth!!,
            fileVideoHeight = fileVideoHeight!!,
            fileVideo = fileVideo!!,
            impressionUrl = impressionUrl!!,
            appLinkType = appLinkType!!,
            lastModifyTime = lastModifyTime!!
    )
}
