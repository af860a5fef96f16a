package net.lantetix.phone.mvp.presenter

/**
 * Same actions as the voice page presenter: stop, play, playUrl.
 */
interface IVoicePlaylistPresenter : ILifecyclePresenter {

    fun stop()
    fun play()
    fun playUrl(url: String)
}
