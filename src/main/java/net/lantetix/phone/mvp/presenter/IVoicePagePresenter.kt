package net.lantetix.phone.mvp.presenter

/**
 * Lifecycle-bound presenter: stop, play, or play from a given URL.
 */
interface IVoicePagePresenter : ILifecyclePresenter {

    fun stop()
    fun play()
    fun playUrl(url: String)
}
