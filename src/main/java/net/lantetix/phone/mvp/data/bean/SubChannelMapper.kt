/*
 * Maps a sub-channel into a subscription entry, a single-channel bean carrying its ad codes, or a
 * launcher item. The Iterable form maps each element in turn and keeps the input order. The object
 * repeats these conversions as @JvmStatic methods for Java callers.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.SubscriptionRespVo
import net.lantetix.phone.mvp.data.responsevo.toSubscriptionBean
import net.lantetix.phone.util.FeatureRouter

fun Iterable<SubChannelBean>.toSubscriptionBeans(): List<SubscriptionBean> =
    this.map { it.toSubscription() }

fun SubChannelBean.toSubscription(): SubscriptionBean {
    // Starts from the bean produced for a default-constructed SubscriptionRespVo, then overwrites
    // id, title, imageUrl and dataType. Label and defaultImageRes are vals, so they keep those
    // defaults.
    return SubscriptionRespVo().toSubscriptionBean().apply {
        id = this@toSubscription.id
        title = this@toSubscription.title
        imageUrl = this@toSubscription.imageUrl
        dataType = this@toSubscription.adapterDataType
    }
}

fun SubChannelBean.toSingleChannelBean(): SingleChannelBean = SingleChannelBean(
    id, title, url, ad1Code, ad2Code, ad2Time, ad3Code
)

/**
 * The useDefault flag goes to fromMenuTypeOrDefault with the type to pick the route. The ad codes
 * and position 7 are then set on the result.
 */
fun SubChannelBean.toNewsItemFromChannel(useDefault: Boolean): LauncherBean {
    return LauncherBean(
        id, title, type, url,
        FeatureRouter.fromMenuTypeOrDefault(type, useDefault)
    ).apply {
        setAdCodes(
            ad1Code, ad2Code, ad2Time, ad3Code
        )
        position = 7
    }
}

object SubChannelMapper {
    @JvmStatic
    fun toSubscriptionBeans(list: Iterable<SubChannelBean>): List<SubscriptionBean> = list.toSubscriptionBeans()

    @JvmStatic
    fun toSingleChannelBean(subChannel: SubChannelBean): SingleChannelBean = subChannel.toSingleChannelBean()

    @JvmStatic
    fun toNewsItemFromChannel(subChannel: SubChannelBean, useDefault: Boolean): LauncherBean =
        subChannel.toNewsItemFromChannel(useDefault)
}
