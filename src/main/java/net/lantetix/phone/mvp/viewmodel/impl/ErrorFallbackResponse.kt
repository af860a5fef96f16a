/*
 * Replaces any error with the response fixed at construction, so a failed reload still passes on
 * the update result.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

internal class ErrorFallbackResponse(
    private val response: MemberXResponseBean
) : Function<Throwable, MemberXResponseBean> {

    override fun apply(it: Throwable): MemberXResponseBean = response
}
