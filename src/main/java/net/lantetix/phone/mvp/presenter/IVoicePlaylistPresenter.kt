package net.lantetix.phone.mvp.presenter

/**
 * Same actions as the voice page presenter: reload, load, setUrl.
 */
interface IVoicePlaylistPresenter : ILifecyclePresenter {

    fun reload()
    fun load()
    fun setUrl(url: String)
}
