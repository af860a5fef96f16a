/*
 * Sends a password-reset account check for an email address and exposes the outcome to the view as
 * LiveData. requestPasswordReset cancels any earlier request and sets the loading state to 1. It
 * then runs checkAccount on an IO thread and delivers either the response or the error on the main
 * thread, after which it sets the state to 2. The interface properties resetResponse, resetError
 * and count return the same private fields as the public getters, so observers of either reach the
 * same objects. onCleared disposes the pending request.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.viewmodel.IMemberFindPasswordViewModel
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * 會員找回密碼 ViewModel
 *
 */
class MemberFindPasswordViewModel(application: Application,
                                  private val memberXApiModel: MemberApi = RemoteMemberXApi(TAG))
    : AndroidViewModel(application), IMemberFindPasswordViewModel {

    companion object {
        private val TAG = MemberFindPasswordViewModel::class.java.simpleName
    }

    /**
     * Holds the running checkAccount subscription so that a new request or onCleared can cancel
     * it.
     */
    private var forgetPasswordDisposable: Disposable? = null

    // 0 initially, 1 while a request is running, 2 once it has finished
    private val loadingState = MutableLiveData<Int>()

    /**
     * Receives the checkAccount result on success; responseEventLiveData and resetResponse return
     * this same object.
     */
    private val responseEvent = SingleEventLiveData<MemberXResponseBean>()

    private val errorEvent = SingleEventLiveData<Throwable>()

    override val resetResponse: LiveDataBinder<MemberXResponseBean>
        get() = responseEventLiveData

    override val resetError: LiveDataBinder<Throwable>
        get() = errorEventLiveData

    override val count: LiveData<Int>
        get() = loadingStateLiveData

    val loadingStateLiveData: MutableLiveData<Int>
        get() = loadingState

    val responseEventLiveData: SingleEventLiveData<MemberXResponseBean>
        get() = responseEvent

    val errorEventLiveData: SingleEventLiveData<Throwable>
        get() = errorEvent

    init {
        loadingState.value = 0
    }

    override fun requestPasswordReset(email: String) {
        // Disposing first means a slower earlier request can no longer post its result after the
        // new one starts.
        forgetPasswordDisposable?.dispose()
        loadingState.value = 1
        // observeOn puts both callbacks on the main thread, which LiveData's value setter
        // requires.
        forgetPasswordDisposable = memberXApiModel.checkAccount(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            errorEvent.value = it
                            loadingState.value = 2
                        },
                        onSuccess = {
                            responseEvent.value = it
                            loadingState.value = 2
                        }
                )
    }

    override fun onCleared() {
        forgetPasswordDisposable?.dispose()
        super.onCleared()
    }
}
