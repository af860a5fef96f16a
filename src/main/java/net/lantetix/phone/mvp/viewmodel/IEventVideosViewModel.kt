/*
 * Contract for one tab's video list: the view calls loadVideos and observes the results through
 * videos.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * 候選人所有影音內容
 */
interface IEventVideosViewModel : IBaseViewModel, CountViewModel {
    val videos: LiveData<List<VideoBean>>

    val tabName: String?

    fun loadVideos()
}
