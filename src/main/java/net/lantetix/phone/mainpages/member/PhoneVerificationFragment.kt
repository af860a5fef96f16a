/*
 * Runs the screen where a user types a one-time code that was sent to their phone, then routes
 * them on once the code is accepted. onCreate picks the entry point and the view model, and
 * onViewCreated binds the views and subscribes to four view-model streams. New codes reset the
 * input and restart an expiry clock, a verify result picks the next destination, errors pick a
 * dialog, and a counter drives the progress dialog. The alertDialog and countDownTimer fields hold
 * at most one live dialog and one running timer, and onDestroyView releases both along with the
 * observers.
 */
package net.lantetix.phone.mainpages.member

import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.navigation.NavController
import androidx.navigation.Navigation

import java.util.Date

import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.handleDialogState
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.modules.VerifiedNumberDialogFactory
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.viewmodel.IPhoneVerificationViewModel
import net.lantetix.phone.mvp.viewmodel.OtpResult
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberPhoneVerificationViewModel
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.ViewUtils
import net.lantetix.phone.widget.CodeVerificationView
import net.lantetix.phone.widget.bar.ComponentProvider

class PhoneVerificationFragment : Fragment() {

    private lateinit var navController: NavController
    private lateinit var memberEntry: MemberEntry.PhoneVerificationPage
    private lateinit var viewModel: IPhoneVerificationViewModel

    private lateinit var verifyBtn: Button
    private lateinit var verificationCodeView: CodeVerificationView
    private lateinit var resendText: TextView
    private lateinit var deadlineText: TextView
    private lateinit var inputVerificationText: TextView

    private lateinit var progressDialog: ProgressDialog
    private var alertDialog: AlertDialog? = null
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // memberEntry and viewModel are assigned only inside this block, but onViewCreated and
        // later callbacks read them without checking whether they were set.
        activity?.let { context ->
            val args = arguments ?: Bundle()

            val phoneVerificationArgs: PhoneVerificationFragmentArgs = PhoneVerificationFragmentArgs.fromBundle(args)
            // A missing argument, or one that is not a PhoneVerificationPage, falls back to code
            // 4, so after verification navigateAfterVerify just finishes the activity.
            memberEntry = phoneVerificationArgs.memberEntry as? MemberEntry.PhoneVerificationPage
                ?: MemberEntry.PhoneVerificationPage(4, false, true)

            // The factory receives the same argument bundle and TAG, and the model is scoped to
            // this fragment, so its streams and state outlive view re-creation.
            viewModel = ViewModelProviders
                .of(this, ViewModelFactory(context.application, args, TAG))
                .get(MemberPhoneVerificationViewModel::class.java)

            Analytics2.logScreen(getString(R.string.ga_screen_member_phone_verification))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        HitApiClient(TAG).endSession()

        navController = Navigation.findNavController(view)
        deadlineText = view.findViewById(R.id.deadline)
        inputVerificationText = view.findViewById(R.id.input_verification)

        val args: PhoneVerificationFragmentArgs = PhoneVerificationFragmentArgs.fromBundle(arguments)
        // Only the masked form of the number is put into the prompt text.
        val phoneStar = AppUtils.maskPhone(args.phoneNumber)
        inputVerificationText.text = getString(R.string.member_send_verification, phoneStar)

        verifyBtn = view.findViewById(R.id.verify_btn)
        verificationCodeView = view.findViewById(R.id.code_verification_view)
        resendText = view.findViewById(R.id.resend)

        verifyBtn.setOnClickListener { submitCode() }
        // The verify button is enabled only after the view reports a complete code, and any later
        // edit disables it again until the code is complete once more.
        verificationCodeView.setVerificationListener(object : CodeVerificationView.VerificationListener {
            override fun onCodeChanged(code: CharSequence, start: Int, before: Int, count: Int) {
                Logger.logDebug(TAG, "[onCodeChanged]: $code")
                verifyBtn.isEnabled = false
            }

            override fun onCodeComplete(code: CharSequence) {
                verifyBtn.isEnabled = true
            }
        })
        // Resend does not request a code here. It only sets a flag on the view model, and the new
        // code comes back through the countdown stream.
        resendText.setOnClickListener {
            val actionCode: String = getString(R.string.ga_action_member_resend)
            Analytics2.logEvent(actionCode, null)
            viewModel.setResendEnabled(true)
        }

        setupProgressDialog()

        // The observers are bound to the fragment, not the view, so onDestroyView removes them by
        // hand to stop duplicates piling up when the view is rebuilt.
        viewModel.countdown.observe(this, object : Observer<OtpResult> {
            override fun onChanged(otpResult: OtpResult?) {
                otpResult?.let { handleOtpState(it) }
            }
        })
        viewModel.verifyResult.observe(this, object : Observer<MemberXResponseBean> {
            override fun onChanged(activationResult: MemberXResponseBean?) {
                activationResult?.let { navigateAfterVerify(it) }
            }
        })
        viewModel.verifyError.observe(this, object : Observer<Throwable> {
            override fun onChanged(error: Throwable?) {
                error?.let { handleErrorState(it) }
            }
        })
        viewModel.count.observe(this, object : Observer<Int> {
            override fun onChanged(count: Int?) {
                // The latest count, possibly null, goes straight to the progress dialog's
                // handleDialogState helper, which decides whether the dialog shows.
                progressDialog.handleDialogState(count)
            }
        })

        // The header title is set only when the host activity implements ComponentProvider and has
        // a header.
        val componentProvider = activity as? ComponentProvider
        if (componentProvider != null) {
            val header = componentProvider.header
            header?.setTitle(getString(R.string.member_input_number))
        }

        // input keyboard
        ViewUtils.showKeyboard(verificationCodeView)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dialogs are dismissed here because they are tied to the view that is going away.
        progressDialog.dismiss()
        alertDialog?.dismiss()

        verifyBtn.setOnClickListener(null)
        verificationCodeView.setVerificationListener(null)
        // The timer writes to deadlineText on every tick, so it must stop before that view is
        // gone.
        this.countDownTimer?.cancel()
        viewModel.countdown.removeObservers(this)
        viewModel.verifyResult.removeObservers(this)
        viewModel.verifyError.removeObservers(this)
        viewModel.count.removeObservers(this)
    }

    private fun submitCode() {
        val actionCode: String = getString(R.string.ga_action_member_phone_verification)
        Analytics2.logEvent(actionCode, null)

        // A null text is sent as an empty string, and checking it is left to the view model.
        val code: String = verificationCodeView.text?.toString() ?: ""

        viewModel.verifyOtp(code)
    }

    /**
     * The result message is shown first, and then memberEntry.code picks the route. Codes 2, 3 and
     * 5 pass on the phone number, the country code, the calling code and the typed code. Codes 3
     * and 5 both open password reset, with PasswordResetPage(3, false) and PasswordResetPage(5,
     * true) respectively. Code 4 finishes the activity, and any other code shows only the message.
     */
    private fun navigateAfterVerify(result: MemberXResponseBean) {
        activity?.also { context -> showToast(context, result.msg) }

        val verificationArgs: PhoneVerificationFragmentArgs = PhoneVerificationFragmentArgs.fromBundle(arguments)

        // The code is read from the field at the time the result arrives, not stored from
        // submitCode.
        val otpCode: String = verificationCodeView.text?.toString() ?: ""
        when (memberEntry.code) {
            2 -> {
                val directions = PhoneVerificationFragmentDirections.toMemberInfoFragment(
                    verificationArgs.phoneNumber, verificationArgs.countryCode, verificationArgs.countryCallingCode, otpCode)
                navController.navigate(directions)
            }
            3 -> {
                val passwordArgs = MemberEntry.PasswordResetPage(3, false)
                val pageAction = PhoneVerificationFragmentDirections
                    .toPasswordResetFragment(passwordArgs, verificationArgs.phoneNumber, verificationArgs.countryCode, verificationArgs.countryCallingCode, otpCode)
                navController.navigate(pageAction)
            }
            4 -> {
                activity?.finish()
            }
            5 -> {
                val args = MemberEntry.PasswordResetPage(5, true)
                val pageAction = PhoneVerificationFragmentDirections
                    .toPasswordResetFragment(args, verificationArgs.phoneNumber, verificationArgs.countryCode, verificationArgs.countryCallingCode, otpCode)
                navController.navigate(pageAction)
            }
        }
    }

    /**
     * ApiError shows its message and closes the activity. ErrorMessageException is routed by its
     * messageCode. EmptyInfoException is logged and its message shown in a dialog. Any other
     * throwable is logged and a dialog is built with a null message.
     */
    private fun handleErrorState(error: Throwable) {
        if (error is ApiException.ApiError) {
            activity?.also { context -> showToast(context, error.message) }
            activity?.finish()
        } else if (error is ApiException.ErrorMessageException) {
            val code: String = error.messageCode
            handleErrorCode(code, error.message)
        } else if (error is ApiException.EmptyInfoException) {
            val errorMsg = error.message
            Logger.logWarn(TAG, "[onGetOtpErrorState] EmptyInfoException: $errorMsg")
            showDialog(errorMsg)
        } else {
            Logger.logWarn(TAG, "[onGetOtpErrorState] $error")
            showDialog(null)
        }
    }

    /**
     * Each matched branch returns early, so only unmatched codes reach the plain dialog at the
     * end.
     */
    private fun handleErrorCode(code: String, errorMsg: String?) {
        when (code) {
            "Ly_member_phone_account_used" -> {
                showHadBeenVerifiedDialog()
                return
            }
            "Ly_otp_fail", "Ly_otp_sms_too_much", "Ly_otp_vali_try_out" -> {
                // Leave the page once the dialog is closed if there is nothing to go back to
                showDialog(errorMsg) {
                    if (!navController.navigateUp()) {
                        activity?.finish()
                    }
                }
                return
            }
        }

        showDialog(errorMsg)
    }

    /**
     * The dialog is not shown when the fragment is detached. Any earlier dialog is dismissed
     * first, so alertDialog always refers to the one on screen.
     */
    private fun showDialog(errorMsg: String?, callback: (() -> Unit)? = null) {
        val context = this.context ?: return

        alertDialog?.dismiss()

        val builder = ErrorDialogBuilder(errorMsg)
        builder.setCallback(callback)
        val dialog = builder.createDialog(context)
        dialog.show()

        this.alertDialog = dialog
    }

    private fun showHadBeenVerifiedDialog() {
        val context: Context = this.context ?: return

        // Only the positive button does anything, which is to open a customer-service mail. The
        // neutral and negative handlers are empty.
        val callback = object : UserDialogs.TripleButtonListener {
            override fun onPositive(dialog: DialogInterface, which: Int) {
                ActivityLauncher.sendCustomerServiceMail(context)
            }

            override fun onNeutral(dialog: DialogInterface, which: Int) {
            }

            override fun onNegative(dialog: DialogInterface, which: Int) {
            }
        }

        alertDialog?.dismiss()

        val factory = VerifiedNumberDialogFactory()
        val dialog = factory.create(context, callback)
        dialog.show()

        this.alertDialog = dialog
    }

    /**
     * Every OtpResult clears the input and restarts the clock from its bean's expiry. Only the
     * OtpVerified variant also shows the server message.
     */
    private fun handleOtpState(otpResult: OtpResult) {
        if (otpResult is OtpResult.OtpVerified) {
            showOtpMessage(otpResult.bean)
        }

        clearCodeInput()
        startCountdown(otpResult.bean)
    }

    private fun clearCodeInput() {
        verificationCodeView.text = null
    }

    private fun showOtpMessage(bean: OtpBean) {
        val context: Context = this.context ?: return

        // A blank message shows no dialog and leaves any current dialog in place.
        if (bean.respInfo.msg.isNotBlank()) {
            alertDialog?.dismiss()

            val dialog = UserDialogs.ConfirmDialog()
            dialog.setMessage(bean.respInfo.msg)
            val confirmDialog = dialog.create(context)

            confirmDialog.show()

            alertDialog = confirmDialog
        }
    }

    private fun startCountdown(bean: OtpBean) {
        countDownTimer?.cancel()

        // The duration of Long.MAX_VALUE means the timer never ends by itself, so it counts down
        // against bean.expire, which is compared with epoch milliseconds. For example, with expire
        // set to now plus 90000, a tick formats 90000 ms. Once ttl is 0 or less, it is clamped to
        // 0, shown, and the timer cancels itself, so onFinish is never reached.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val now: Long = Date().time
                var ttl: Long = bean.expire - now
                if (ttl <= 0) {
                    ttl = 0
                    cancel()
                }

                val text: String = DateTimeHelper.formatClock(ttl)
                deadlineText.text = text
            }

            override fun onFinish() {
            }
        }.apply {
            start()
        }
    }

    private fun setupProgressDialog() {
        // The dialog cannot be dismissed by back or by an outside touch, so only the count
        // observer hides it.
        progressDialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.progress_loading2))
        }
    }

    companion object {
        /**
         * The class simple name serves as the log tag and is also passed to the view-model factory
         * and HitApiClient.
         */
        private val TAG: String = PhoneVerificationFragment::class.java.simpleName
    }
}
