/*
 * Small mappers for OTP, OTP verification, region codes and real-time items. The two OTP mappers
 * attach the already-mapped MemberXResponseBean; the others need nothing more.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.OtpVerificationBean
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.util.TimeUtils

/**
 * The expiry and the time arrive in seconds and are kept in milliseconds.
 */
fun OtpRespVo.toOtpBean(respInfo: MemberXResponseBean): OtpBean = OtpBean(
    TimeUtils.toMillis(expireSec), retries!!, TimeUtils.toMillis(timeSec), testCode!!, testUrl!!, respInfo
)

/**
 * Only the time goes through TimeUtils.toMillis; retries is copied as sent.
 */
fun OtpVerificationRespVo.toOtpVerificationBean(respInfo: MemberXResponseBean): OtpVerificationBean =
    OtpVerificationBean(retries!!, TimeUtils.toMillis(timeSec), respInfo)

fun RegionCodeRespVo.toRegionCodeBean(): RegionCodeBean =
    RegionCodeBean(countryCallingCode!!, countryCode!!, country!!, sort!!)

/**
 * Maps each region code in order; an empty list gives an empty list.
 */
fun List<RegionCodeRespVo>.toRegionCodeList(): List<RegionCodeBean> = map { it.toRegionCodeBean() }

/**
 * Copies the real-time fields, colors included, unchanged.
 */
object RealTimeMapper {
    @JvmStatic
    fun toRealTimeBean(vo: RealTimeRespVo): RealTimeBean = RealTimeBean(
        vo.type!!, vo.title!!, vo.backgroundColor!!, vo.fontColor!!, vo.id!!, vo.url!!, vo.pics!!, vo.isAdult!!
    )
}
