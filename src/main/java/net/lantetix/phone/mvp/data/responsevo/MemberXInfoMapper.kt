package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXAddressBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

/**
 * A member without an address gets a null address. The avatar counts as the default one while no
 * picture url is set.
 */
fun toInfoBean(vo: MemberXInfoRespVo, respInfo: MemberXResponseBean): MemberXInfoBean = MemberXInfoBean(
    vo.memberId!!, vo.email!!, vo.name!!, vo.nickname!!, vo.year!!, vo.month!!, vo.day!!, vo.sex!!, vo.phone!!,
    vo.registerSource!!, vo.memberLevel!!, vo.memberVersion!!, vo.pictureUrl!!, vo.validatedCountryCode!!,
    vo.validatedPhoneRegion!!, vo.validatedPhoneNumber!!, vo.isPhoneVerificationInNeed!!, vo.interest!!,
    vo.education!!,
    vo.address?.let { MemberXAddressBean(it.area!!, it.country!!, it.city!!, it.district!!, it.zipCode!!, it.address!!) },
    vo.pictureUrl!!.isBlank(), respInfo
)

object MemberXInfoMapper {
    @JvmStatic
    fun toInfoBean(vo: MemberXInfoRespVo, respInfo: MemberXResponseBean): MemberXInfoBean =
        net.lantetix.phone.mvp.data.responsevo.toInfoBean(vo, respInfo)
}
