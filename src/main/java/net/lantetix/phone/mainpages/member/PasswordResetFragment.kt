/*
 * Shows a screen where the user types a new password twice and submits it through a view model,
 * then reports the outcome. onCreate reads the navigation arguments and obtains the view model.
 * onViewCreated binds the views, attaches one shared text watcher to both fields, wires the submit
 * button and observes three LiveData streams. A success result finishes the host activity, and
 * errors go to a toast or an error dialog. setupProgressDialog must run before the count observer
 * fires, and onDestroyView assumes onViewCreated has already initialised the lateinit views and
 * dialog.
 */
package net.lantetix.phone.mainpages.member

import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.navigation.NavController
import androidx.navigation.Navigation

import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.handleDialogState
import net.lantetix.phone.helper.InputValidator
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.viewmodel.IMemberPasswordResetViewModel
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberPasswordResetViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ComponentProvider

/**
 * 重設密碼
 *
 */
class PasswordResetFragment : Fragment() {

    companion object {
        private val TAG = PasswordResetFragment::class.java.simpleName
    }

    private lateinit var page: MemberEntry.PasswordResetPage

    private lateinit var viewModel: IMemberPasswordResetViewModel

    private lateinit var navController: NavController

    private lateinit var passwordText: EditText

    private lateinit var passwordCheckText: EditText

    private lateinit var verifyBtn: Button

    private lateinit var progressDialog: ProgressDialog

    /**
     * Holds the dialog currently on screen, so that a new error or view teardown can dismiss it
     * first.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Holds the last validation toast, so that repeated clicks replace it instead of queueing more
     * toasts.
     */
    private var toast: Toast? = null

    /**
     * One watcher serves both fields, so every edit re-checks the pair and sets whether the button
     * is enabled.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val password = readText(passwordText)
            val passwordCheck = readText(passwordCheckText)
            // If the lengths differ the button is disabled without calling the validator, e.g.
            // "abc123" against "abc12" (6 vs 5).
            if (password.length != passwordCheck.length) {
                verifyBtn.isEnabled = false
                return
            }
            val context = this@PasswordResetFragment.activity
            val passwordError = InputValidator.getErrorMessage(
                    context,
                    6,
                    password, null)
            val passwordCheckError = InputValidator.getErrorMessage(
                    context,
                    6,
                    passwordCheck, null)
            // The button is enabled only when both fields pass validation on their own. Whether
            // they match is checked later in buildPassword.
            verifyBtn.isEnabled = passwordError == null && passwordCheckError == null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.activity ?: return
        val args = this.arguments ?: Bundle()
        val navArgs = PasswordResetFragmentArgs.fromBundle(args)
        // Falls back to a default page when the argument is missing or has another MemberEntry
        // type.
        this.page = navArgs.memberEntry as? MemberEntry.PasswordResetPage ?:
                MemberEntry.PasswordResetPage(3, false)
        this.viewModel = ViewModelProviders
                .of(this,
                        ViewModelFactory(activity.application, args, TAG))
                .get(MemberPasswordResetViewModel::class.java)

        Analytics2.logScreen(getString(R.string.ga_screen_member_change_password))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_password_reset, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs each time the view is created, before any view is bound.
        HitApiClient(TAG).endSession()
        this.navController = Navigation.findNavController(view)

        this.passwordText = view.findViewById(R.id.password_edit_text)
        this.passwordCheckText = view.findViewById(R.id.password_confirmation_edit_text)

        this.verifyBtn = view.findViewById(R.id.verify_btn)
        this.verifyBtn.setText(R.string.member_change_password_complete)

        (activity as? ComponentProvider)?.header?.setTitle(getString(R.string.member_change_password))

        this.verifyBtn.setOnClickListener {
            val error = buildPassword()
            val password = readText(this.passwordText)
            val passwordCheck = readText(this.passwordCheckText)

            // The event is logged on every click, whether or not validation passes.
            Analytics2.logEvent(getString(R.string.ga_action_member_change_password_complete), null)

            if (error == null) {
                this.viewModel.resetPassword(password, passwordCheck)
            } else {
                this@PasswordResetFragment.toast?.cancel()
                this@PasswordResetFragment.toast = Toast.makeText(activity, error, Toast.LENGTH_LONG)
                this@PasswordResetFragment.toast?.show()
            }
        }

        this.passwordText.addTextChangedListener(this.textWatcher)
        this.passwordCheckText.addTextChangedListener(this.textWatcher)

        this.setupProgressDialog()

        // view model related
        with(viewModel) {
            // Observers use the fragment as owner, not the view, so they outlive a destroyed view.
            // onDestroyView removes them to avoid duplicate observers when the view is recreated.
            count.observe(this@PasswordResetFragment, Observer {
                progressDialog.handleDialogState(it)
            })
            passwordResetResult.observe(this@PasswordResetFragment, Observer {
                if (it != null) {
                    showSuccessAndFinish()
                }
            })
            passwordResetError.observe(this@PasswordResetFragment, Observer {
                if (it != null) handleError(it)
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dialogs are dismissed here so none stays attached to a view that no longer exists.
        this.progressDialog.dismiss()
        this.alertDialog?.dismiss()

        this.passwordText.removeTextChangedListener(this.textWatcher)
        this.passwordCheckText.removeTextChangedListener(this.textWatcher)

        viewModel.count.removeObservers(this@PasswordResetFragment)
        viewModel.passwordResetResult.removeObservers(this@PasswordResetFragment)
        viewModel.passwordResetError.removeObservers(this@PasswordResetFragment)
    }

    /**
     * Returns the first error found, or null when both checks pass. First, passwordCheck is
     * validated against password with argument 10; only if that gives null is password validated
     * alone with argument 6.
     */
    private fun buildPassword(): String? {
        val password = readText(this.passwordText)
        val passwordCheck = readText(this.passwordCheckText)
        val context = this.activity
        return InputValidator.getErrorMessage(context, 10, passwordCheck, password)
                ?: InputValidator.getErrorMessage(context, 6, password, null)
    }

    /**
     * Passes the success string to showToast and then finishes the host activity. Both steps are
     * skipped if the fragment has no activity.
     */
    private fun showSuccessAndFinish() {
        this.activity?.run {
            showToast(this, this@PasswordResetFragment.getString(R.string.member_change_password_success))
        }
        this.activity?.finish()
    }

    /**
     * An ApiError shows its message as a toast and closes the activity. ErrorMessageException and
     * EmptyInfoException show their message in a dialog. Any other throwable is logged and shows a
     * dialog with a null message.
     */
    private fun handleError(throwable: Throwable) {
        when (throwable) {
            is ApiException.ApiError -> {
                this.activity?.run {
                    showToast(this, throwable.message)
                }
                this.activity?.finish()
            }
            is ApiException.ErrorMessageException -> showErrorDialog(throwable.message)
            is ApiException.EmptyInfoException -> {
                Logger.logDebug(TAG, "[onResetPasswordError] EmptyInfoException: ${throwable.message}")
                showErrorDialog(throwable.message)
            }
            else -> {
                Logger.logDebug(TAG, "[onResetPasswordError] $throwable")
                showErrorDialog(null)
            }
        }
    }

    private fun showErrorDialog(message: String?) {
        // Returns without showing anything when the fragment is no longer attached to a context.
        val context = context ?: return
        this.alertDialog?.dismiss()
        this.alertDialog = ErrorDialogBuilder(message).createDialog(context)
        this.alertDialog?.show()
    }

    private fun setupProgressDialog() {
        this.progressDialog = ProgressDialog(this.activity)
        // The dialog cannot be cancelled by the back key or an outside touch, so only code can
        // close it.
        this.progressDialog.setCancelable(false)
        this.progressDialog.setCanceledOnTouchOutside(false)
        this.progressDialog.setMessage(getString(R.string.progress_loading2))
    }

    /**
     * Null text gives an empty string, so callers can compare lengths safely.
     */
    private fun readText(editText: EditText): String = editText.text?.toString() ?: ""
}
