/*
 * Copies a MemberXAddressBean into an update request's Address, one field at a time.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateInfoReqVo

fun MemberXAddressBean.toUpdateAddress(): MemberXUpdateInfoReqVo.Address {
    return MemberXUpdateInfoReqVo.Address().apply {
        country = this@toUpdateAddress.country
        city = this@toUpdateAddress.city
        district = this@toUpdateAddress.district
        zipCode = this@toUpdateAddress.zipCode
        // area is set to 35 on every conversion, whatever the source bean holds.
        area = 35
        address = this@toUpdateAddress.address
    }
}
