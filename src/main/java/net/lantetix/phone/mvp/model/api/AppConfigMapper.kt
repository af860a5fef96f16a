package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.responsevo.AppConfigRespVo
import net.lantetix.phone.mvp.data.responsevo.toConfigBean

/**
 * Converts [AppConfigRespVo] to [ConfigBean].
 */
internal object AppConfigMapper : Function<AppConfigRespVo, ConfigBean> {
    override fun apply(respVo: AppConfigRespVo): ConfigBean {
        // A version of Int.MIN_VALUE or an empty menu counts as an unusable config and fails the
        // stream.
        return respVo.toConfigBean()
            .takeIf { it.version != Int.MIN_VALUE && it.menu != "" }
            ?: throw IllegalStateException("unusable app config")
    }
}
