package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * 處理「作者」。
 */
interface ParticipantViewModel {

    /** 標題 */
    val title: String?

    /** 內文 */
    val description: String?

    /** 作者 */
    val participants: LiveData<List<NEParticipantBean>>

    /** 被選取的 */
    @Suppress("unused")
    val selectedParticipant: LiveData<NEParticipantBean>

    /** 影片資料 */
    val video: LiveData<VideoBean>

    /** 重新載入 */
    fun reload()

    /** 選取作者 */
    fun selectParticipant(participant: NEParticipantBean)

    /** 取消選取作者 */
    @Suppress("unused")
    fun deselectParticipant(participant: NEParticipantBean)

    /** 選取影片 */
    fun selectVideo(video: VideoBean)
}
