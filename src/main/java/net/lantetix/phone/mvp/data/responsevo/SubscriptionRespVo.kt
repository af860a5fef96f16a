/*
 * Holds a subscription entry and converts it to a SubscriptionBean.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.SubscriptionBean

class SubscriptionRespVo {
    var id: Long? = null
        get() = field ?: 0
    var title: String? = null
        get() = field ?: ""
    var imageUrl: String? = null
        get() = field ?: ""
    var dataType: Int? = null
        get() = field ?: 0
    var label: String? = null
        get() = field ?: ""
    var defaultImageRes: Int? = null
        get() = field ?: Integer.MIN_VALUE
}

/**
 * Each !! is applied to a getter that never returns null, so the conversion does not throw; absent
 * fields become 0, empty strings or Integer.MIN_VALUE.
 */
fun SubscriptionRespVo.toSubscriptionBean(): SubscriptionBean =
    SubscriptionBean(id!!, title!!, imageUrl!!, dataType!!, label!!, defaultImageRes!!)
