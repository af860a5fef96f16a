package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo
import net.lantetix.phone.mvp.data.responsevo.toApiListBean

/**
 * Converts [ApiListRespVo] to [ApiListBean].
 */
internal object ApiListMapper : Function<ApiListRespVo, ApiListBean> {
    /**
     * Only returnCode 0 yields a bean. Any other code fails the stream (RxJava takes no null).
     */
    override fun apply(respVo: ApiListRespVo): ApiListBean {
        return respVo
            .takeIf { it.returnCode == 0 }
            ?.toApiListBean()
            ?: throw IllegalStateException("api list returnCode ${respVo.returnCode}")
    }
}
