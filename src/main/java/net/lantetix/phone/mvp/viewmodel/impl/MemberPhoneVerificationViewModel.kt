/*
 * Drives a phone one-time-code screen: it requests or resends a code, then verifies the code the
 * user typed and, for one entry type, also changes the password before reporting a member
 * response. State reaches the view through LiveData: loadingState moves from 0 to 1 while a call
 * runs and to 2 when it ends, viewStateData holds the latest OtpResult, and one-shot events carry
 * either the response or any error. verifyOtp does nothing while viewStateData is null, so a code
 * request has to succeed first. Each Rx chain runs on the io scheduler, reports on the main thread
 * and is disposed before it is replaced and in onCleared.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mainpages.member.PhoneVerificationFragmentArgs
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.OtpVerificationBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.OtpApi
import net.lantetix.phone.mvp.model.api.OtpApi2
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.viewmodel.IPhoneVerificationViewModel
import net.lantetix.phone.mvp.viewmodel.OtpResult
import net.lantetix.phone.mvp.viewmodel.OtpResult.OtpSent
import net.lantetix.phone.mvp.viewmodel.OtpResult.OtpVerified
import net.lantetix.phone.util.SingleEventLiveData

class MemberPhoneVerificationViewModel(
    application: Application,
    private val args: PhoneVerificationFragmentArgs,
    private val memberModel: MemberApi = RemoteMemberXApi(logTag),
    private val memberXRepository: MemberRepo = MemberRepository(logTag),
    private val otpApiModel: OtpApi2 = OtpApi(logTag)
) : AndroidViewModel(application), IPhoneVerificationViewModel {


    companion object {
        private val logTag = MemberPhoneVerificationViewModel::class.java.simpleName
    }

    // 0: idle, 1: loading, 2: finished
    private val loadingState = MutableLiveData<Int>()
    private val viewStateData = MutableLiveData<OtpResult>()
    private val memberResponseEvent = SingleEventLiveData<MemberXResponseBean>()
    private val errorEvent = SingleEventLiveData<Throwable>()

    private var otpRequestDisposable: Disposable? = null
    private var verifyDisposable: Disposable? = null

    init {
        loadingState.value = 0
        // An OtpBean passed in args is shown as OtpSent without a network call; with none, a code
        // is requested at once with forResend false.
        args.otpBean?.let { postOtpState(false, it) } ?: setResendEnabled(false)
    }

    // for the interface level
    override val countdown: MutableLiveData<OtpResult>
        get() = viewStateData
    override val verifyResult: SingleEventLiveData<MemberXResponseBean>
        get() = memberResponseEvent
    override val verifyError: SingleEventLiveData<Throwable>
        get() = errorEvent
    /**
     * count exposes the 0/1/2 loading state, not a tally.
     */
    override val count: MutableLiveData<Int>
        get() = loadingState

    /**
     * Clearing viewStateData to null blocks verifyOtp until the new code arrives, and any request
     * still pending is disposed so its result cannot overwrite this one.
     */
    override fun setResendEnabled(forResend: Boolean) {
        viewStateData.value = null
        loadingState.value = 1
        otpRequestDisposable?.dispose()
        // Only a PhoneVerificationPage entry with flagOne set uses requestOtp; every other entry,
        // including a non-PhoneVerificationPage one, uses resendOtp.
        val requestOtpForRegister = (args.memberEntry as? MemberEntry.PhoneVerificationPage)?.flagOne ?: false
        val userId = ProviderRegistry.memberX.fixedBean.userId
        (if(requestOtpForRegister) otpApiModel.requestOtp(args.countryCallingCode, args.countryCode, args.phoneNumber, userId)
            else otpApiModel.resendOtp(args.countryCallingCode, args.countryCode, args.phoneNumber, userId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                postOtpState(forResend, it)
                loadingState.value = 2
            }, onError = {
                errorEvent.value = it
                loadingState.value = 2
            }).apply {
                // Kept so that the next call and onCleared can dispose this subscription.
                otpRequestDisposable = this@apply
            }
    }

    override fun verifyOtp(code: String) {
        // Returns without touching loadingState while no OtpResult is held, for example while a
        // resend is in flight.
        viewStateData.value ?: return
        loadingState.value = 1
        verifyDisposable?.dispose()
        val userId = ProviderRegistry.memberX.fixedBean.userId
        otpApiModel.verifyOtp(args.countryCallingCode, args.countryCode, args.phoneNumber, code, userId)
            .map(OtpVerificationMapper)
            .let { otpVerification ->
                val isChangePassword = (args.memberEntry as? MemberEntry.PhoneVerificationPage)?.flagTwo ?: false
                // With flagTwo, a successful verification triggers changePassword using the same
                // code, then memberInfo is loaded and its value discarded, so the event carries
                // the changePassword result rather than respInfo. A failure at any step ends the
                // chain in errorEvent.
                if (isChangePassword) {
                    otpVerification.flatMap {
                        memberModel.changePassword(args.countryCallingCode, args.countryCode, args.phoneNumber, code)
                    }.flatMap {
                        memberXRepository.memberInfo.map { _ -> it }
                    }
                } else otpVerification
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                memberResponseEvent.value = it
                loadingState.value = 2
            }, onError = {
                errorEvent.value = it
                loadingState.value = 2
            }).apply {
                verifyDisposable = this@apply
            }
    }

    /**
     * fromResend true yields OtpVerified, false yields OtpSent, each wrapping the same bean.
     */
    private fun postOtpState(fromResend: Boolean, otpBean: OtpBean) {
        viewStateData.value = if(fromResend) OtpVerified(otpBean) else OtpSent(otpBean)
    }

    /**
     * A named Function object used in map to pull respInfo out of the verification bean.
     */
    private object OtpVerificationMapper: Function<OtpVerificationBean, MemberXResponseBean> {
        override fun apply(it: OtpVerificationBean): MemberXResponseBean {
            return it.respInfo
        }

    }

    override fun onCleared() {
        super.onCleared()
        otpRequestDisposable?.dispose()
        verifyDisposable?.dispose()
    }

}
