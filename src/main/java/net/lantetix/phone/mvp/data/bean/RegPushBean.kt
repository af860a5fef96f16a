/*
 * Pairs a push string with the list of channel numbers it covers.
 */
package net.lantetix.phone.mvp.data.bean

data class RegPushBean(
    val push: String,
    val channel: List<Int>
)
