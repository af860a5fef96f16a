/*
 * Reports a live flag; a missing isLive reads as false.
 */
package net.lantetix.phone.mvp.data.responsevo

class IsLiveRespVo : BaseRespVo() {

    var isLive: Boolean? = null
        get() = field ?: false

}
