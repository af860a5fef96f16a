package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.Intent
import android.net.NetworkInfo
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.provider.ConnectivityState
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.IConnectivityViewModel
import net.lantetix.phone.util.SingleEventLiveData

class ConnectivityViewModel(
    application: Application,
    private val connectivityState: ConnectivityState = ProviderRegistry.connectivityState,
    private val preference: IEtPreference = ProviderRegistry.preference

) : AndroidViewModel(application),
    ConnectivityState.ConnectivityListener,
    IConnectivityViewModel {

    /** Logger */
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    /**
     * Observe this connectivity event to know network state
     */
    override val networkState: LiveData<Boolean>
        get() = this.connectivityData
    val connectivityData = SingleEventLiveData<Boolean>()


    override fun handleIntent(intent: Intent) {
        this.connectivityState.handleConnectivityChange(intent)
    }

    override fun setNetworkWarningShown() {
        this.preference.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true)
    }

    /**
     * The listener is registered only between onStart and onStop. The matching removal is in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        //add listener for connectivity change
        this.connectivityState.addListener(this)
        this.connectivityState.syncState()

    }

    override fun onResume() {
        super.onResume()
        reconnect()
    }

    override fun onStop() {
        super.onStop()
        this.connectivityState.removeListener(this)
    }

    /**
     * The previous and current values are only logged. The emitted value depends only on
     * shouldShowNetworkWarning.
     */
    override fun onConnectivityChanged(state: NetworkInfo.State, previous: Int, current: Int) {
        logger.info("state: $state, previous: $previous, current: $current")
        this.connectivityData.value = shouldShowNetworkWarning()
    }

    override val isMobileConnected: Boolean get() {
        return this.connectivityState.isConnected && !this.connectivityState.isWifi
    }

    override val isMobileLoadingAllowed: Boolean get() {
        return this.preference.getAppPreference().isContentMobileLoading()
    }

    /**
     * Does nothing when content may load over mobile data. Otherwise it syncs the state and
     * re-emits whether the network warning should show.
     */
    override fun reconnect() {
        if (!isMobileLoadingAllowed) {
            this.connectivityState.syncState()
            this.connectivityData.value = shouldShowNetworkWarning()
        }
    }

    /**
     * True only when the notice has not been dismissed, there is a connection that is not Wi-Fi,
     * and content may not load over mobile data.
     */
    private fun shouldShowNetworkWarning(): Boolean {
        return !this.preference.getAppPreference().isVideoPlayerShouldShowNetworkWarning() &&
            this.isMobileConnected &&
            !this.isMobileLoadingAllowed
    }
}
