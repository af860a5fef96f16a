/*
 * Lets the user enter an email address and request a password reset through the view model. The
 * enter button is enabled only while the text matches the platform email pattern. Results come
 * back through view model LiveData: a reset response, or an ApiError, shows a toast and finishes
 * the hosting activity. Other errors show an alert and keep the user on the form, and the view
 * model's count drives a blocking progress dialog. The observers and the text watcher are added in
 * onViewCreated and removed in onDestroyView, so each recreated view has exactly one set.
 */
package net.lantetix.phone.mainpages.member

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.Navigation
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.handleDialogState
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.viewmodel.IMemberFindPasswordViewModel
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberFindPasswordViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ComponentProvider

/**
 * Fragment for resetting password
 */

class FindEmailPasswordFragment : Fragment() {

    companion object {

        private val TAG = FindEmailPasswordFragment::class.java.simpleName
    }

    private lateinit var viewModel: IMemberFindPasswordViewModel
    private lateinit var emailEditText: EditText
    private lateinit var enterButton: Button
    private lateinit var backButton: View
    private lateinit var progressDialog: ProgressDialog
    private lateinit var navController: NavController
    /**
     * Holds the alert currently shown, if any; showAlert dismisses it before creating a new one.
     */
    private var alertDialog: AlertDialog? = null

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            // The pattern is checked again on every edit, so the button tracks the current text.
            enterButton.isEnabled = isValidEmail(sequence.toString())
        }

        override fun afterTextChanged(editable: Editable?) {
            // do nothing
        }

        private fun isValidEmail(email: String) =
                Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity: Activity = activity ?: return

        val args = arguments ?: Bundle()
        val application = activity.application
        // The factory receives the fragment arguments, or an empty Bundle when there are none,
        // along with TAG.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(application, args, TAG))
                .get(MemberFindPasswordViewModel::class.java)

        // init analytics
        Analytics2.logScreen(getString(R.string.ga_screen_member_find_email_password))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_email_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        HitApiClient(TAG).endSession()

        navController = Navigation.findNavController(view)

        emailEditText = view.findViewById(R.id.account_edit_text)
        enterButton = view.findViewById(R.id.enter_btn)
        backButton = view.findViewById(R.id.back_login)

        (activity as? ComponentProvider)?.header?.setTitle(getString(R.string.member_find_password))
        emailEditText.addTextChangedListener(textWatcher)
        enterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Analytics2.logEvent(getString(R.string.ga_member_find_password), null)
                // The text sent here matched the email pattern, because the button is only enabled
                // when it does.
                viewModel.requestPasswordReset(emailEditText.text.toString())
            }
        })

        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // popBackStack returns false when memberLoginFragment is not on the back stack;
                // then nothing navigates and the case is only logged.
                if (!navController.popBackStack(R.id.memberLoginFragment, false)) {
                    Logger.logVerbose(TAG, "[onViewCreated] memberLoginFragment not found")
                }
            }
        })

        // The progress dialog must exist before the count observer below can fire.
        initProgressDialog()

        // Null values are ignored, so only a real response finishes the screen.
        viewModel.resetResponse.observeValue(this, Observer {
            if (it != null) {
                finishWithMessage(it)
            }
        })
        viewModel.resetError.observeValue(this, Observer {
            if (it != null) {
                handleError(it)
            }
        })
        viewModel.count.observe(this, Observer { count ->
            progressDialog.handleDialogState(count)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dialogs are dismissed with the view so they do not outlive it.
        progressDialog.dismiss()
        alertDialog?.dismiss()
        emailEditText.removeTextChangedListener(textWatcher)
        // The observers use the fragment as owner, so without removal each view recreation would
        // add another set and handle every result twice.
        viewModel.resetResponse.removeObservers(this)
        viewModel.resetError.removeObservers(this)
        viewModel.count.removeObservers(this)
    }

    private fun finishWithMessage(bean: MemberXResponseBean) {
        // The server message is shown first, then the hosting activity is closed.
        activity?.let { showToast(it, bean.msg) }
        activity?.finish()
    }

    private fun handleError(throwable: Throwable) {
        // An ApiError ends the flow like a success; the other exceptions leave the form open so
        // the user can retry.
        if (throwable is ApiException.ApiError) {
            val activity: Activity? = activity
            activity?.let { showToast(activity, throwable.message) }
            activity?.finish()

        } else if (throwable is ApiException.ErrorMessageException) {
            showAlert(throwable.message)

        } else if (throwable is ApiException.EmptyInfoException) {
            Logger.logWarn(TAG, "[onRequestErrorState] EmptyInfoException: ${throwable.message}")
            showAlert(throwable.message)

        } else {
            Logger.logWarn(TAG, "[onRequestErrorState] $throwable")
            // Unknown failures pass a null message to ErrorDialogBuilder instead of exposing the
            // exception text.
            showAlert(null)
        }
    }

    private fun showAlert(msg: String?) {
        // A detached fragment shows no alert.
        val context: Context = context ?: return
        alertDialog?.dismiss()
        alertDialog = ErrorDialogBuilder(msg).createDialog(context)
                .apply { show() }
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialog(activity).apply {
            // The dialog cannot be cancelled by back or by outside touches, so it stays up until
            // the count observer hides it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.progress_loading2))
        }
    }
}
