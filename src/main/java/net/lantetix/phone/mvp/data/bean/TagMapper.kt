/*
 * Converts a tag into a launcher item routed by its menu type.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.util.FeatureRouter

fun TagBean.toNewsItem(): LauncherBean {
    // If url is empty or only whitespace, the json value is used as the target instead.
    val realUrl = if (url.isNotBlank()) url else json
    return LauncherBean(id, title, type, realUrl, FeatureRouter.fromMenuType(type))
}

object TagMapper {
    @JvmStatic
    fun toNewsItem(tag: TagBean): LauncherBean = tag.toNewsItem()
}
