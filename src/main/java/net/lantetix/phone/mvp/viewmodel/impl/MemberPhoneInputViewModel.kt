/*
 * Drives a phone-entry screen by keeping the selected region, a region list, a load state and OTP
 * result and error events in LiveData, which the view reads through the interface properties.
 * Region loads and the OTP request run on the io scheduler and deliver on the main thread. Each
 * kind of request keeps its own Disposable, so a new call cancels the earlier one of that kind,
 * and onCleared cancels all of them. setPhoneNumber picks an OTP endpoint from the navigation
 * args, and isValidPhone checks digits against the selected region's calling code.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mainpages.member.PhoneInputFragmentArgs
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.OtpApi
import net.lantetix.phone.mvp.model.api.OtpApi2
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.contract.RegionSource
import net.lantetix.phone.mvp.repository.RegionCodeRepository
import net.lantetix.phone.mvp.viewmodel.IMemberPhoneInputViewModel
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.SingleEventLiveData

/**
 * The API and repository defaults are built with TAG, and callers may pass other implementations
 * instead.
 */
class MemberPhoneInputViewModel(
    application: Application,
    private val args: PhoneInputFragmentArgs,
    private val memberModel: MemberApi = RemoteMemberXApi(TAG),
    private val otpApiModel: OtpApi2 = OtpApi(TAG),
    private val regionCodeRepository: RegionSource = RegionCodeRepository(TAG)
) : AndroidViewModel(application), IMemberPhoneInputViewModel {

    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    // 0: initial, 1: loading, 2: finished
    private val loadState: MutableLiveData<Int> = MutableLiveData()
    private val regionCodeList: SingleEventLiveData<List<RegionCodeBean>> = SingleEventLiveData()
    private val selectedRegion: MutableLiveData<RegionCodeBean> = MutableLiveData()
    private val otpResultEvent: SingleEventLiveData<OtpBean> = SingleEventLiveData()
    private val errorResult: SingleEventLiveData<Throwable> = SingleEventLiveData()

    /**
     * Built once from the application context and reused by every isValidPhone call.
     */
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.createInstance(application.applicationContext)

    fun getLoadStateData(): MutableLiveData<Int> = loadState

    fun getRegionCodeListData(): SingleEventLiveData<List<RegionCodeBean>> = regionCodeList

    fun getSelectedRegionData(): MutableLiveData<RegionCodeBean> = selectedRegion

    fun getOtpResultData(): SingleEventLiveData<OtpBean> = otpResultEvent

    fun getErrorData(): SingleEventLiveData<Throwable> = errorResult

    /**
     * The selection starts as null, so the inequality check in setSelectedRegion always lets the
     * default region through here.
     */
    init {
        loadState.value = 0
        setSelectedRegion(regionCodeRepository.getDefaultRegion())
    }

    override val phoneRegionList: LiveData<List<RegionCodeBean>> get() = getRegionCodeListData()

    override val phoneSelectedRegion: LiveData<RegionCodeBean> get() = getSelectedRegionData()

    override val otpResult: LiveDataBinder<OtpBean> get() = getOtpResultData()

    override val phoneError: LiveDataBinder<Throwable> get() = getErrorData()

    /**
     * Exposes the same 0/1/2 load state that submitPhone and setPhoneNumber move from 1 to 2
     * around their requests.
     */
    override val count: LiveData<Int> get() = getLoadStateData()

    override fun openPhoneRegionPicker() {
        // Cancels a pending picker load so an older result cannot overwrite the selection.
        regionDisposable?.dispose()
        // The loaded region becomes the selection on success. A failure is only logged, which
        // leaves the current selection and the load state untouched.
        val requestRegionCodePublisher = regionCodeRepository.loadRegionCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        regionDisposable = requestRegionCodePublisher.subscribeBy(
            onSuccess = { setSelectedRegion(it) },
            onError = { Logger.logWarn(TAG, "[requestRegionCode] Load fail: ${it.message}") }
        )
    }

    override fun submitPhone() {
        // Both pending region loads are cancelled, so neither can set the selection after this
        // call.
        regionDisposable?.dispose()
        regionListDisposable?.dispose()
        // When the repository already holds codes, they are published at once and the method
        // returns without touching loadState or loading anything.
        regionCodeRepository.getRegionCodes()?.let {
            getRegionCodeListData().value = it
            return
        }
        // Loading is set before the request, and both callbacks below set it to 2, so the state
        // never stays at 1 after a result.
        loadState.value = 1
        val requestRegionCodePublisher = regionCodeRepository.loadRegionCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On success the list is read back from the repository after the load. On failure a
        // one-item list holding the default region is published instead.
        regionListDisposable = requestRegionCodePublisher.subscribeBy(
            onSuccess = {
                setSelectedRegion(it)
                getRegionCodeListData().value = regionCodeRepository.getRegionCodes()
                loadState.value = 2
            },
            onError = {
                Logger.logWarn(TAG, "[onRegionButtonClick] Load fail: ${it.message}")
                getRegionCodeListData().value = listOf(regionCodeRepository.getDefaultRegion())
                loadState.value = 2
            }
        )
    }

    override fun setPhoneNumber(phoneNumber: String) {
        // Falls back to the repository's default region when nothing has been selected yet.
        val selectedRegion = getSelectedRegionData().value ?: regionCodeRepository.getDefaultRegion()
        // Cancels any earlier OTP request so its late result cannot post a second event.
        otpDisposable?.dispose()
        loadState.value = 1
        // With flagTwo set, resetPassword runs first and the OTP Single starts only after it
        // succeeds. A resetPassword error skips the OTP call and goes straight to onError. Any
        // other entry type, or a null flag, counts as false.
        val requestOtpPublisher =
            when ((args.memberEntry as? MemberEntry.PhoneInputPage)?.flagTwo ?: false) {
                true -> memberModel.resetPassword(phoneNumber, selectedRegion.countryCallingCode, selectedRegion.countryCode)
                        .flatMap { createOtpSingle(phoneNumber, selectedRegion) }
                else -> createOtpSingle(phoneNumber, selectedRegion)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        otpDisposable = requestOtpPublisher.subscribeBy(
            onSuccess = {
                otpResultEvent.value = it
                loadState.value = 2
            },
            onError = {
                errorResult.value = it
                loadState.value = 2
            }
        )
    }

    private fun createOtpSingle(phoneNumber: String, selectedRegion: RegionCodeBean): Single<OtpBean> {
        // Every entry other than a PhoneInputPage with flagThree, including any other entry
        // type, takes resendOtp.
        val needOtp3Api = (args.memberEntry as? MemberEntry.PhoneInputPage)?.flagThree ?: false
        // Read when the Single is built. In the flagTwo path that happens inside flatMap after
        // resetPassword succeeds, and otherwise it happens on the calling thread.
        val userId = ProviderRegistry.memberX.fixedBean.userId
        return when (needOtp3Api) {
            true -> otpApiModel.requestOtp(selectedRegion.countryCallingCode, selectedRegion.countryCode, phoneNumber, userId)
            else -> otpApiModel.resendOtp(selectedRegion.countryCallingCode, selectedRegion.countryCode, phoneNumber, userId)
        }
    }

    override fun selectRegion(code: RegionCodeBean) {
        setSelectedRegion(code)
    }

    /**
     * Equal regions, compared with !=, are not posted again, so observers are not notified for a
     * repeat selection.
     */
    private fun setSelectedRegion(region: RegionCodeBean) {
        if (getSelectedRegionData().value != region) {
            getSelectedRegionData().value = region
        }
    }

    /**
     * Returns false when no region is selected, when the calling code is not an Int, or when the
     * number is null or does not parse as a Long. For example, code "886" with "0912345678"
     * becomes country code 886 and national number 912345678, because toLong drops the leading
     * zero. Digit strings too long for a Long throw and also yield false.
     */
    override fun isValidPhone(phoneNumber: String?): Boolean {
        val countryCode = try {
            getSelectedRegionData().value?.countryCallingCode?.toInt()
        } catch (e: NumberFormatException) {
            logger.warn("[checkPhoneNumberFormat] Country code format fail: ${getSelectedRegionData().value}")
            null
        } ?: return false

        val number = try {
            phoneNumber?.toLong()
        } catch (e: NumberFormatException) {
            logger.warn("[checkPhoneNumberFormat] Phone number format fail: $phoneNumber")
            null
        } ?: return false

        val result = Phonenumber.PhoneNumber().apply {
            setCountryCode(countryCode)
            setNationalNumber(number)
        }
        return phoneNumberUtil.isValidNumber(result)
    }

    /**
     * Disposes all three subscriptions so no callback writes LiveData after the view model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        regionDisposable?.dispose()
        regionListDisposable?.dispose()
        otpDisposable?.dispose()
    }

    /**
     * Each field holds only the latest subscription of its kind and is replaced on every new
     * request.
     */
    private var regionDisposable: Disposable? = null
    private var regionListDisposable: Disposable? = null
    private var otpDisposable: Disposable? = null

    companion object {
        /**
         * Used both for log lines and as the argument to the default API and repository
         * constructors.
         */
        private val TAG = MemberPhoneInputViewModel::class.java.simpleName
    }

}
