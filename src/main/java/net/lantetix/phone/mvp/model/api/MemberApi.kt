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

    fun checkAccount(username: String): io.reactivex.Single<MemberXResponseBean>

    /**
     * The result is a MemberXRegisterBean, while registerWithAddress gives a MemberXResponseBean,
     * so the two results are read differently. Email is the only nullable field.
     */
    fun register(
            username: String,
            password: String,
            nickname: String,
            email: String?,
            phone: String,
            bdate: String,
            sex: String,
            countryCode: String,
            otpCode: String,
            serverCode: String
    ): io.reactivex.Single<MemberXRegisterBean>

    fun registerWithAddress(
            username: String,
            password: String,
            nickname: String,
            email: String?,
            phone: String,
            bdate: String,
            sex: String,
            countryCode: String,
            otpCode: String,
            serverCode: String,
            address: MemberXUpdateInfoReqVo.Address
    ): io.reactivex.Single<MemberXResponseBean>

    fun login(
            username: String,
            password: String,
            authKey: String,
            referId: String?
    ): io.reactivex.Single<MemberXLoginBean>

    fun logout(): io.reactivex.Single<MemberXResponseBean>

    /**
     * Username and password are required. Email, fb and google may be null.
     */
    fun updateProfile(
            username: String,
            password: String,
            nickname: String,
            email: String?,
            fb: String?,
            google: String?
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * Every field here can be null, address included. In register most of these fields are
     * required.
     */
    fun updateInfo(
            username: String?,
            password: String?,
            nickname: String?,
            email: String?,
            phone: String?,
            bdate: String?,
            sex: String?,
            countryCode: String?,
            otpCode: String?,
            address: MemberXUpdateInfoReqVo.Address?
    ): io.reactivex.Single<MemberXResponseBean>

    fun updateSubscriptions(
            webKeywords: List<Long>,
            groups: List<Long>
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * The account is identified by mid and authKey along with both passwords. resetPassword
     * identifies it by phone and otpCode instead.
     */
    fun changePassword(
            mid: String,
            oldpasswd: String,
            newpasswd: String,
            authKey: String
    ): io.reactivex.Single<MemberXResponseBean>

    fun resetPassword(
            phone: String,
            otpCode: String,
            password: String
    ): io.reactivex.Single<MemberXResponseBean>

    /**
     * profileImg and curPasswd may be null. mid, password, type and oauthId are required.
     */
    fun bindAccount(
            mid: String,
            password: String,
            type: String,
            oauthId: String,
            profileImg: String?,
            curPasswd: String?
    ): io.reactivex.Single<MemberXResponseBean>

    fun getExtendKey(): io.reactivex.Single<MemberXExtendKeyBean>

    fun getChannelSubscriptions(): io.reactivex.Single<MemberXChannelSubscriptionBean>

    fun getChatRoomKey(): io.reactivex.Single<MemberXChatRoomKeyBean>

    fun getTempCode(): io.reactivex.Single<MemberXTempCodeBean>
}
