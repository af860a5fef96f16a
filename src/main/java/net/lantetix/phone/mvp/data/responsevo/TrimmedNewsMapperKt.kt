/*
 * Maps a trimmed news response to a TrimmedNewsBean with its ad; null required fields throw.
 */
@file:JvmName("TrimmedNewsMapperKt")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean

fun TrimmedNewsRespVo.toTrimmedNewsBean(): TrimmedNewsBean =
    TrimmedNewsBean(id!!, type!!, title!!, isAdult!!).also { it.adBean = adBean }
