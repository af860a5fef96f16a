/*
 * Pairs an integer alert type with the message to show.
 */
package net.lantetix.phone.mvp.data.bean

data class AlertBean(
    val type: Int,
    val message: String
)
