/*
 * Builds the member-service beans from their responses. Each function takes a MemberXResponseBean
 * the caller has already mapped and passes it unchanged as the last constructor argument, next to
 * the fields copied out of the response.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXChatRoomKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXExtendKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.MemberXTempCodeBean

/*
 * Pair each member response info with the response bean the caller has already mapped.
 */

fun toRegisterBean(vo: MemberXRegisterRespVo, respInfo: MemberXResponseBean): MemberXRegisterBean =
    MemberXRegisterBean(vo.memberId!!, respInfo)

/**
 * A response without user_info gives the defaults of an empty UserInfo.
 */
fun toLoginBean(vo: MemberXLoginRespVo, respInfo: MemberXResponseBean): MemberXLoginBean =
    (vo.userInfo ?: MemberXLoginRespVo.UserInfo()).let {
        // Every field comes from the nested user info, never from vo itself, and respInfo is
        // appended last.
        MemberXLoginBean(
            it.memberId!!, it.account!!, it.accountToken!!, it.isPhoneVerificationInNeed!!, it.nickname!!,
            it.pictureUrl!!, it.memberVersion!!, it.memberLevel!!, respInfo
        )
    }

/**
 * Uses the same fallback as toLoginBean: without user info, a new UserInfo supplies the member id,
 * account and token.
 */
fun toExtendKeyBean(vo: MemberXExtendKeyRespVo, respInfo: MemberXResponseBean): MemberXExtendKeyBean =
    (vo.userInfo ?: MemberXExtendKeyRespVo.UserInfo()).let {
        MemberXExtendKeyBean(it.memberId!!, it.account!!, it.accountToken!!, respInfo)
    }

/**
 * Carries the subscription sort and hidden values as sent.
 */
fun toChannelSubscriptionBean(vo: MemberXChannelSubscriptionRespVo, respInfo: MemberXResponseBean): MemberXChannelSubscriptionBean =
    MemberXChannelSubscriptionBean(vo.sort!!, vo.hidden!!, respInfo)

/**
 * Only the chat room token is taken from the response.
 */
fun toChatRoomKeyBean(vo: MemberXChatRoomKeyRespVo, respInfo: MemberXResponseBean): MemberXChatRoomKeyBean =
    MemberXChatRoomKeyBean(vo.token!!, respInfo)

/**
 * Only the temporary code is taken from the response.
 */
fun toTempCodeBean(vo: MemberXTempCodeRespVo, respInfo: MemberXResponseBean): MemberXTempCodeBean =
    MemberXTempCodeBean(vo.code!!, respInfo)
