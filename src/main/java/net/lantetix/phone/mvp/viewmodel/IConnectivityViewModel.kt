package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import android.content.Intent

interface IConnectivityViewModel : IBaseViewModel {
    /**
     * Observable form of the connection state; isConnected and isWifi give the current value
     * directly.
     */
    val networkState: LiveData<Boolean>
    val isConnected: Boolean
    val isWifi: Boolean

    fun handleIntent(intent: Intent)
    fun reconnect()
    fun retry()
}
