/*
 * Maps the app configuration response to ConfigBean by copying each field. Only the launch ad
 * interval is converted, through TimeUtils.toMillis.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.util.TimeUtils

/**
 * The launch ad interval arrives in seconds and is kept in milliseconds.
 */
fun AppConfigRespVo.toConfigBean(): ConfigBean = ConfigBean(
    version!!, forceUpdateSettings!!, forceUpdateMsg!!, isNativePlayerEnabled!!, imaPrerollUrl!!,
    forceDisplayMenuIds!!, imaInterval!!, menu!!, realTime!!, naviEvent!!, naviWebView!!, imaLiveInterval!!,
    imaLivePrerollUrl!!, launcherBgUrl!!, launcherImgUrl!!, launchAd!!, TimeUtils.toMillis(launchAdTimeIntervalSec),
    hiddenMenuIds!!, countryCode!!, newsPageAd!!, newsPageAdInterval!!
)

/**
 * Static entry point for Java callers; it gives the same result as the toConfigBean extension.
 */
object ConfigMapper {
    @JvmStatic
    fun toBean(vo: AppConfigRespVo): ConfigBean = vo.toConfigBean()
}
