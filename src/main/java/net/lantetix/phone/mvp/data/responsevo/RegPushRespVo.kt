/*
 * Keeps push and channel private behind explicit setters and getters; the getters return an empty
 * string or an empty list when unset.
 */
package net.lantetix.phone.mvp.data.responsevo

class RegPushRespVo {

    private var push: String? = null
    private var channel: List<Int>? = null

    fun setPush(push: String?) {
        this.push = push
    }

    fun setChannel(channel: List<Int>?) {
        this.channel = channel
    }

    fun getPush() = push ?: ""
    fun getChannel() = channel ?: listOf()
}
