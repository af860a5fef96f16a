package net.lantetix.phone.mvp.data.responsevo

/**
 * Class that contains a list of subscription info of a logged-in user.
 */
class MemberXChannelSubscriptionRespVo {

    /**
     * [Long] list of channel IDs indicating which channels are hidden.
     */
    var hidden: List<Long>? = null
        get() = field ?: listOf()

    /**
     * [Long] list of channel IDs indicating in what order should channels be sorted.
     */
    var sort: List<Long>? = null
        get() = field ?: listOf()

}
