package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import android.content.Intent

interface IConnectivityViewModel : IBaseViewModel {
    /**
     * Observable form of the connection state; isMobileConnected and isMobileLoadingAllowed give
     * the current value directly.
     */
    val networkState: LiveData<Boolean>
    val isMobileConnected: Boolean
    val isMobileLoadingAllowed: Boolean

    fun handleIntent(intent: Intent)
    fun reconnect()
    fun setNetworkWarningShown()
}
