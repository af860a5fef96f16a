/*
 * Swaps any error from the address request for an address item mapped from an empty response
 * object, so the zipped load can still succeed.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.responsevo.AddressItemMapper
import net.lantetix.phone.mvp.data.responsevo.FrCommon001RespVo

internal object ErrorAddressMapper : Function<Throwable, AddressItemBean> {

    override fun apply(it: Throwable): AddressItemBean =
        AddressItemMapper.toAddressItem(FrCommon001RespVo())
}
