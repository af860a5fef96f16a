package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface NeVideoSource {

    /**
     * Read-only to callers; only an implementation can change it.
     */
    val isRefreshing: Boolean

    fun refresh()

    fun retry()

    fun loadVideos(): p<List<VideoBean>>

    fun loadParticipant(): p<NEParticipantBean>

}
