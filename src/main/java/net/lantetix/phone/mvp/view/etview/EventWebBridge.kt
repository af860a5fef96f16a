package net.lantetix.phone.mvp.view.etview

/**
 * Adds notifyBackEvent to the common bridge contract.
 */
interface EventWebBridge : WebBridge {
    fun notifyBackEvent()
}
