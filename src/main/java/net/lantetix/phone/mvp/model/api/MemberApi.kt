package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXChatRoomKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXExtendKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.MemberXTempCodeBean
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateInfoReqVo

interface MemberApi {

    fun getMemberInfo(): io.reactivex.Single<MemberXInfoBean>

    /**
     * Starts a password reset by email.
     */
    fun checkAccount(email: String): io.reactivex.Single<MemberXResponseBean>

    /**
     * The result is a MemberXRegisterBean, while registerWithAddress gives a MemberXResponseBean,
     * so the two results are read differently. Birth date and sex are the only nullable fields.
     */
    fun register(
            countryCallingCode: String,
            countryCode: String,
            phone: String,
            password: String,
            passwordCheck: String,
            code: String,
            year: String?,
            month: String?,
            day: String?,
            sex: String?
    ): io.reactivex.Single<MemberXRegisterBean>

    /**
     * Like updateInfo, with an optional profile image file.
     */
    fun registerWithAddress(
            filePath: String?,
            email: String?,
            nickname: String?,
            name: String?,
            year: String?,
            month: String?,
            day: String?,
            sex: String?,
            interest: String?,
            education: String?,
            address: MemberXUpdateInfoReqVo.Address?
    ): io.reactivex.Single<MemberXResponseBean>

    fun login(
            countryCallingCode: String?,
            countryCode: String?,
            accountId: String,
            password: String
    ): io.reactivex.Single<MemberXLoginBean>

    fun logout(): io.reactivex.Single<MemberXResponseBean>

    /**
     * Changes the password of the signed-in member. Phone and the passwords may be null.
     */
    fun changePasswordWithCode(
            countryCallingCode: String,
            countryCode: String,
            phone: String?,
            password: String?,
            passwordCheck: String?,
            verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * Every field here can be null, address included. In register most of these fields are
     * required.
     */
    fun updateInfo(
            email: String?,
            nickname: String?,
            name: String?,
            year: String?,
            month: String?,
            day: String?,
            sex: String?,
            interest: String?,
            education: String?,
            address: MemberXUpdateInfoReqVo.Address?
    ): io.reactivex.Single<MemberXResponseBean>

    fun updateSubscriptions(
            sort: MutableList<Long>,
            hidden: MutableList<Long>
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * Verifies the phone of an older member account with the code sent to it.
     */
    fun changePassword(
            countryCallingCode: String,
            countryCode: String,
            phone: String,
            verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * Starts the forgot-password flow for a phone; bindAccount completes it.
     */
    fun resetPassword(
            phone: String,
            countryCallingCode: String,
            countryCode: String
    ): io.reactivex.Single<MemberXResponseBean>

    fun bindAccount(
            countryCallingCode: String,
            countryCode: String,
            phone: String,
            password: String,
            passwordCheck: String,
            verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean>

    fun getExtendKey(): io.reactivex.Single<MemberXExtendKeyBean>

    fun getChannelSubscriptions(): io.reactivex.Single<MemberXChannelSubscriptionBean>

    fun getChatRoomKey(): io.reactivex.Single<MemberXChatRoomKeyBean>

    fun getTempCode(): io.reactivex.Single<MemberXTempCodeBean>
}
