/*
 * Turns an audio response into an AudioBean; any field read as null throws at `!!`.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AudioBean

fun AudioRespVo.toAudioBean(): AudioBean = AudioBean(id!!, title!!, coverUrl!!, mediaUrl!!, type!!)
