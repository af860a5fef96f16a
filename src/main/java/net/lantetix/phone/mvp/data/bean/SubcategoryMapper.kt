/*
 * Builds a SubscriptionBean from each subcategory, using its icon as the image URL and its
 * adapterDataType as the data type. The object exposes the list form to Java.
 */
package net.lantetix.phone.mvp.data.bean

fun Iterable<SubcategoryBean>.toSubscriptionBeans(): List<SubscriptionBean> =
    this.map { it.toSubscription() }

fun SubcategoryBean.toSubscription(): SubscriptionBean = SubscriptionBean(
    id, title, icon, adapterDataType, label, imageResId
)

object SubcategoryMapper {
    @JvmStatic
    fun toSubscriptionBeans(list: Iterable<SubcategoryBean>): List<SubscriptionBean> = list.toSubscriptionBeans()
}
