/*
 * Resets a member's password using the phone number and OTP code from the fragment arguments, then
 * signs in and fetches member info before reporting. resetPassword builds one Single chain:
 * getApiByArgs picks the API call, and withLogin and withMemberInfo append follow-up calls whose
 * failures are swallowed so the first response bean passes through. The chain runs on the IO
 * scheduler and delivers on the main thread, moving count from 1 to 2. One subscription is held at
 * a time: a new call disposes the previous one, and onCleared disposes the last.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mainpages.member.PasswordResetFragmentArgs
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.viewmodel.IMemberPasswordResetViewModel
import net.lantetix.phone.util.SingleEventLiveData

/**
 * 會員-重設密碼
 *
 */
class MemberPasswordResetViewModel constructor(
  application: Application,
  private val args: PasswordResetFragmentArgs,
  private val apiModel: MemberApi = RemoteMemberXApi(RemoteMemberXApi::class.java.simpleName),
  private val memberXRepository: MemberRepo = MemberRepository(MemberPasswordResetViewModel::class.java.simpleName)
) : AndroidViewModel(application), IMemberPasswordResetViewModel {

  // 0: idle, 1: loading, 2: finished (success or error)
  override val count: MutableLiveData<Int>
  /**
   * Receives the bind or change response whenever that first call succeeds, even if login or
   * member info later failed.
   */
  override val passwordResetResult: SingleEventLiveData<MemberXResponseBean>
  /**
   * Receives only errors from the bind or change call, because the later steps fall back to the
   * bean.
   */
  override val passwordResetError: SingleEventLiveData<Throwable>

  private var disposable: Disposable? = null

  init {
    count = MutableLiveData()
    passwordResetResult = SingleEventLiveData()
    passwordResetError = SingleEventLiveData()
    count.value = 0
  }

  override fun onCleared() {
    super.onCleared()
    // Stops pending network work so its callbacks cannot write LiveData after the ViewModel is
    // cleared.
    disposable?.dispose()
  }

  override fun resetPassword(password: String, passwordCheck: String) {
    count.value = 1
    // Cancels an in-flight request so repeated taps deliver one result instead of two interleaved
    // ones.
    disposable?.dispose()
    disposable = getApiByArgs(password, passwordCheck)
      .withLogin(password)
      .withMemberInfo()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
        onSuccess = { bean ->
          count.setValue(2)
          passwordResetResult.setValue(bean)
        },
        onError = {
          count.setValue(2)
          passwordResetError.setValue(it)
        }
      )
  }

  private fun getApiByArgs(
    password: String,
    passwordCheck: String
  ): Single<MemberXResponseBean> {
    // Only a PasswordResetPage entry with flagOne true binds the account; any other entry
    // type, or a null flag, updates the profile instead.
    return if ((args.memberEntry as? MemberEntry.PasswordResetPage)?.flagOne ?: false) {
      apiModel.bindAccount(
        args.countryCallingCode,
        args.countryCode,
        args.phoneNumber,
        password,
        passwordCheck,
        args.otpVerifyCode
      )
    } else {
      // Both endpoints take the same six arguments, so only the call chosen differs.
      apiModel.changePasswordWithCode(
        args.countryCallingCode,
        args.countryCode,
        args.phoneNumber,
        password,
        passwordCheck,
        args.otpVerifyCode
      )
    }
  }

  private fun Single<MemberXResponseBean>.withLogin(password: String): Single<MemberXResponseBean> {
    // The login result is dropped; success or failure both emit the original bean, so a failed
    // login never turns a completed reset into an error.
    return flatMap { bean ->
      memberXRepository.login(
        args.countryCallingCode,
        args.countryCode,
        args.phoneNumber,
        password
      ).map { bean }
        .onErrorReturnItem(bean)
    }
  }

  private fun Single<MemberXResponseBean>.withMemberInfo(): Single<MemberXResponseBean> {
    // memberInfo is read when this step runs; its value is discarded and its error falls back to
    // the bean, so the step only triggers the fetch.
    return flatMap { bean ->
      memberXRepository.memberInfo.map { bean }
        .onErrorReturnItem(bean)
    }
  }
}
