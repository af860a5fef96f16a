/*
 * Builds member beans from a login result. toMemberXBean copies the login credentials and stores a
 * masked account id, picking phone or email masking through isPhoneAccount. toMemberXInfoBean
 * fills an info response object from the login's profile fields and hands it, with the login's
 * respInfo, to MemberXInfoMapper.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.helper.InputValidator
import net.lantetix.phone.mvp.data.responsevo.MemberXInfoMapper
import net.lantetix.phone.mvp.data.responsevo.MemberXInfoRespVo
import net.lantetix.phone.util.AppUtils

object MemberXConverter {

    @JvmStatic
    fun toMemberXBean(loginBean: MemberXLoginBean, accountId: String): MemberXBean {
        return MemberXBean(
            loginBean.userId,
            loginBean.account,
            loginBean.accountToken,
            loginBean.memberVersion,
            loginBean.respInfo
        ).apply {
            // Ids that isPhoneAccount accepts are masked as phone numbers and all others as
            // emails; the masked form is kept next to the copied login fields.
            hiddenAccount = if (isPhoneAccount(accountId)) AppUtils.maskPhone(accountId) else AppUtils.maskEmail(accountId)
        }
    }

    @JvmStatic
    fun toMemberXInfoBean(loginBean: MemberXLoginBean): MemberXInfoBean =
        MemberXInfoRespVo().also { resp ->
            resp.memberId = loginBean.userId
            resp.nickname = loginBean.nickname
            resp.pictureUrl = loginBean.pictureUrl
            resp.isPhoneVerificationInNeed = loginBean.isPhoneVerificationInNeed
            resp.memberVersion = loginBean.memberVersion
        }.run { MemberXInfoMapper.toInfoBean(this, loginBean.respInfo) }

    @JvmStatic
    fun isPhoneAccount(accountId: String): Boolean =
        InputValidator.isDigitsOnly(accountId)
}
