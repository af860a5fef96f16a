package net.lantetix.phone.mvp.presenter

/**
 * Lifecycle-bound presenter: reload, load, or set the URL to load from.
 */
interface IVoicePagePresenter : ILifecyclePresenter {

    fun reload()
    fun load()
    fun setUrl(url: String)
}
