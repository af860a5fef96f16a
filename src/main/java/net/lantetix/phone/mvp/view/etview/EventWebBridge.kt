package net.lantetix.phone.mvp.view.etview

/**
 * Adds reload to the common bridge contract.
 */
interface EventWebBridge : WebBridge {
    fun reload()
}
