/*
 * Plays a tutorial video from a local cache when it can, and otherwise downloads the video and
 * writes it to the cache, reporting paths to a label view. play takes the lookup and save tasks
 * from the caller, keeps them in fields and wires their listeners. A cache miss calls
 * downloadVideo, and the bytes from its response feed the same save task. The two tasks and
 * requestHandle are shared state that onDestroy tears down. The sound-control flag is only stored
 * for callers to read back.
 */
package net.lantetix.phone.mvp.presenter.impl

import android.os.AsyncTask
import net.lantetix.phone.mvp.model.api.CommonFeatureApi
import net.lantetix.phone.mvp.model.api.MiscApi
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.presenter.IVideoTutorialPresenter
import net.lantetix.phone.mvp.view.LabelView
import net.lantetix.phone.mvp.view.activity.VideoTutorialActivity.CacheLookupTask
import net.lantetix.phone.mvp.view.activity.VideoTutorialActivity.CacheSaveTask
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoTutorialPresenterImpl(
    val view: LabelView,
    private val api: IEtRetrofitApi
): IVideoTutorialPresenter {

    private val apiRequest: MiscApi = CommonFeatureApi(TAG)
    private var soundControlHidden: Boolean = false
    private var fileCacheTask: CacheLookupTask? = null
    private var writeCacheTask: CacheSaveTask? = null
    private val requestHandle = CompositeCall()

    override fun onCreate() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        // Each task has its listener cleared before cancel(true), and then its field is nulled, so
        // later safe calls find no task.
        if (fileCacheTask != null) {
            fileCacheTask!!.setListener(null)
            fileCacheTask!!.cancel(true)
            fileCacheTask = null
        }

        if (writeCacheTask != null) {
            writeCacheTask!!.setListener(null)
            writeCacheTask!!.cancel(true)
            writeCacheTask = null
        }

        requestHandle.release()
    }

    /**
     * The flag is stored in soundControlHidden, and isSoundControlHidden reports that same flag.
     */
    override fun setSoundControlHidden(hidden: Boolean) {
        this.soundControlHidden = hidden
    }

    override fun isSoundControlHidden(): Boolean {
        return soundControlHidden
    }

    override fun play(url: String, fileCacheTask: CacheLookupTask, writeCacheTask: CacheSaveTask) {
        this.fileCacheTask = fileCacheTask
        this.writeCacheTask = writeCacheTask
        // On a hit the label is set to the cached path. On a miss the label is cleared and the
        // video is fetched so that the save task can cache it.
        fileCacheTask.setListener(object : CacheLookupTask.LookupListener {
            override fun onSuccess(cachedPath: String) {
                Logger.logDebug(TAG, "[onCacheReady]: path=$cachedPath")
                view.setLabel(cachedPath)
            }

            override fun onError() {
                Logger.logDebug(
                    TAG,
                    "[onCacheError]: no cache, load video from online instead. Also, download video to cache"
                )
                downloadVideo(url)
                view.clearLabel()
            }
        })
        fileCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        writeCacheTask.setListener(object : CacheSaveTask.SaveListener {
            override fun onSaved(videoPath: String?) {
                // A null path from the save task leaves the label as it is.
                if (videoPath != null) {
                    view.appendLabel(videoPath)
                }
            }
        })
    }

    fun downloadVideo(url: String) {
        // The request tag joins a fixed prefix with this instance's hash code.
        val tag = AppUtils.joinTags("video_ad_file", hashCode())
        apiRequest.loadGeoCodeRaw(
            url,
            tag,
            requestHandle,
            object: Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Logger.logError(TAG, t?.message)
                }

                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    // The whole body is read into memory. When there is no body, the save task
                    // receives null and is still started. The safe calls skip both steps once
                    // onDestroy has nulled the task.
                    val video = response?.body()?.bytes()
                    writeCacheTask?.setData(video)
                    writeCacheTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        )
    }

    companion object {
        private val TAG = VideoTutorialPresenterImpl::class.java.simpleName

    }
}
