/*
 * Turns a real-time item into a launcher item, routed by its type and placed at position 2.
 */
@file:JvmName("RealTimeBeanMapper")

package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.util.FeatureRouter

fun RealTimeBean.toRealTimeItem(): LauncherBean = LauncherBean(
    id, title, type,
    url, FeatureRouter.fromRealTimeType(type)
).apply { position = 2 }
