/*
 * Lifecycle presenter that plays a video path using cache lookup and save tasks, and sets or
 * reports whether the sound control is hidden.
 */
package net.lantetix.phone.mvp.presenter

import net.lantetix.phone.mvp.view.activity.VideoTutorialActivity

interface IVideoTutorialPresenter : ILifecyclePresenter {
    fun play(
        videoPath: String,
        lookupCacheTask: VideoTutorialActivity.CacheLookupTask,
        saveCacheTask: VideoTutorialActivity.CacheSaveTask
    )
    fun setSoundControlHidden(hidden: Boolean)
    fun isSoundControlHidden(): Boolean
}
