package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.logging.doOnSuccessAsync
import net.lantetix.phone.logging.mapAsync
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.data.responsevo.toResponseBean
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.util.ApiSigner

/**
 * 由 [ApiModelBase] 衍生出來的新 Base class，加重 MemberX API 實作並增加 error handling。
 */
open class ApiException(logTag: String,
                        val memberX: IEtMemberX)
    : ApiModelBase(logTag) {

    /**
     * 實作 API signature。
     */
    fun getSignature(): String = ApiSigner.buildSignature()

    /**
     * 包住 MemberX API 的 p 並呼叫 [.throwIfError]。
     */
    fun Single<MemberXBaseRespVo>.checkResponse(): Single<MemberXBaseRespVo> = doOnSuccessAsync {
        throwIfError(it)
    }

    /**
     * 包裝 [.throwIfError] 與 [net.lantetix.phone.mvp.data.responsevo.toResponseBean]。
     */
    fun Single<MemberXBaseRespVo>.mapToResponseBean(): Single<MemberXResponseBean> = mapAsync {
        throwIfError(it)
        // The error check runs first, so an error response is never converted.
        it.toResponseBean()
    }

    /**
     * 包裝 [.checkResponse] 與 [.requireInfo]。
     */
    fun <INFO> Single<MemberXBaseInfoRespVo<INFO>>.checkInfoResponse(): Single<MemberXBaseInfoRespVo<INFO>> = doOnSuccessAsync {
        throwIfError(it)
        // The result is discarded. The call only throws when info is null.
        requireInfo(it)
    }

    /**
     * 回應的 error 為 -1 或 1 時會丟出 exception；為 -1 時會先清除會員資料。
     */
    open fun throwIfError(resp: MemberXBaseRespVo) {
        // error -1 clears member data and throws ApiError. error 1 throws ErrorMessageException.
        // Any other value passes. msgCode and msg must be non-null for -1 or 1, or !! throws
        // NullPointerException.
        when (resp.error) {
            -1 -> {
                // Cleared before the throw, so member data is gone even if the caller catches the
                // error.
                memberX.clearMember()
                throw ApiError(resp.msgCode!!, resp.msg!!)
            }
            1 -> throw ErrorMessageException(resp.msgCode!!, resp.msg!!)
            else -> {
            }
        }
    }

    /**
     * 確保這個 response 有有效的 info，否則丟出 [EmptyInfoException]。
     */
    fun <INFO> requireInfo(resp: MemberXBaseInfoRespVo<INFO>): INFO {
        // A null info throws EmptyInfoException. The same non-null rule applies to msgCode and
        // msg.
        return resp.info ?: throw EmptyInfoException(resp.msgCode!!, resp.msg!!)
    }

    /**
     * 確保 bean 不為 null，否則丟出 [EmptyInfoException]。
     */
    fun <BEAN : Any?, INFO> requireBean(resp: MemberXBaseInfoRespVo<INFO>, info: BEAN?): BEAN {
        return info ?: throw EmptyInfoException(resp.msgCode!!, resp.msg!!)
    }

    /**
     * Exception for MemberX API error handling.
     */
    class ApiError(private val messageCode: String, message: String) : RuntimeException(message)

    /**
     * Exception for MemberX API error handling, with message to display.
     */
    class ErrorMessageException(val messageCode: String, message: String) : RuntimeException(message)

    /**
     * Exception for MemberX API error handling, when info is null.
     */
    class EmptyInfoException(private val messageCode: String, message: String) : RuntimeException(message)

    companion object

}
