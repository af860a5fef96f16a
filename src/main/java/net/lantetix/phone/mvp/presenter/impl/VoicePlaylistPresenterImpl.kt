/*
 * Loads a voice playlist from a stored URL through an RxJava subscription and shows either the
 * items or an error state in the list view. setUrl must run before load or reload, and both of
 * those call loadPlaylist. Each load replaces the held subscription, and onStop disposes it unless
 * the cover ad popup is showing.
 */
package net.lantetix.phone.mvp.presenter.impl

import android.view.View
import io.reactivex.disposables.Disposable
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.model.api.NewsApi
import net.lantetix.phone.mvp.model.api.NewsApi2
import net.lantetix.phone.mvp.presenter.IVoicePlaylistPresenter
import net.lantetix.phone.mvp.view.NewsListView
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.PopupManager

class VoicePlaylistPresenterImpl(
    private val view: NewsListView,
    private val promotion: PopupManager
) : IVoicePlaylistPresenter {

    private val playlistApi: NewsApi2
    private val playlistKey: String
    private var playlistUrl: String? = null
    private var disposable: Disposable? = null

    override fun onCreate() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {
        // While the cover ad popup is shown, the request keeps running across onStop.
        if (!promotion.isShown(PopupManager.PopupType.COVER_AD)) {
            disposable?.dispose()
        }
    }

    override fun onDestroy() {

    }

    override fun load() {
        // load and reload both load the playlist.
        loadPlaylist()
    }

    override fun reload() {
        loadPlaylist()
    }

    private fun loadPlaylist() {
        val url: String = playlistUrl ?: ""
        // A null or empty URL skips the request and goes straight to the error state.
        if (url.isEmpty()) {
            Logger.logWarn(TAG, "[postPlaylist] empty url ")
            showPlaylist(null)
        } else {
            view.showLoadingState(View.VISIBLE)
            // The previous subscription is disposed so that only the latest request reaches the
            // view.
            disposable?.dispose()
            disposable = playlistApi.service.getNewsItem(playlistKey, url)
                .subscribe({
                        showPlaylist(it.news)
                    }, {
                        // Any error is shown the same way as a missing URL.
                        showPlaylist(null)
                    }
                )

        }
    }

    private fun showPlaylist(news: List<NewsItemBean>?) {
        view.showLoadingState(View.INVISIBLE)
        // Only null counts as an error, so an empty list is shown with the error hidden.
        if (news == null) {
            view.showNewsItems(null)
            view.showNewsError(View.VISIBLE)
        } else {
            view.showNewsItems(news)
            view.showNewsError(View.INVISIBLE)
        }
    }

    override fun setUrl(url: String) {
        // Only stores the URL; it takes effect on the next load or reload.
        playlistUrl = url
    }

    companion object {
        private val TAG: String = VoicePlaylistPresenterImpl::class.java.simpleName
    }

    // 聲音台Api
    init {
        playlistApi = NewsApi(TAG)

        playlistKey = "voice_playlist"
    }

}
