package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * 照片集資訊
 */
interface IEventAlbumViewModel : IBaseViewModel, CountViewModel {
    val title: String?
    val albumId: Long
    val participant: LiveData<NEParticipantBean>
    val videos: LiveData<List<VideoBean>>
    /**
     * Plain value, not LiveData; read it again after follow or unfollow to see the new state.
     */
    val isFavorite: Boolean

    fun loadAlbum()
    fun refresh()
    fun follow()
    fun unfollow()
}
