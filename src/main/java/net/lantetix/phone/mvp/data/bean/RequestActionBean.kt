/*
 * Pairs a request code with an untyped payload the receiver must cast.
 */
package net.lantetix.phone.mvp.data.bean

data class RequestActionBean(
    val reqCode: Int,
    val data: Any
)
