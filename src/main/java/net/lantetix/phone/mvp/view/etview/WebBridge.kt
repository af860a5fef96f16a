/*
 * Bridge contract with a default interface name, member-info request and release.
 */
package net.lantetix.phone.mvp.view.etview

interface WebBridge {

    companion object

    val interfaceName: String
        get() = "androidInterface"
    fun requestMemberInfo(): String?
    fun release()
}
