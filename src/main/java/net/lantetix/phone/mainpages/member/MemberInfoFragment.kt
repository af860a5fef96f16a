/*
 * Collects a password, its confirmation, a sex and a birthday for member registration, and hands
 * them to a view model built through ViewModelFactory. Each picker passes its choice to the view
 * model as soon as the user makes it. The passwords are sent only when the verify button is
 * tapped. The fragment then reacts to three LiveData streams: a register result closes the
 * activity with a toast, a count drives a blocking progress dialog, and an error leads to either a
 * toast and finish or an error dialog.
 */
package net.lantetix.phone.mainpages.member

import android.app.Dialog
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
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.InputValidator
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.viewmodel.IMemberInfoViewModel
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberInfoViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ComponentProvider
import java.util.Calendar

class MemberInfoFragment : Fragment() {

    /**
     * Holds whichever picker or error dialog is showing. Each new dialog dismisses the previous
     * one before replacing it, so at most one stays open, and onDestroyView dismisses it.
     */
    private var dialog: Dialog? = null
    private lateinit var passwordEditText: EditText
    private lateinit var passwordConfirmEditText: EditText
    private lateinit var sexesText: TextView
    private lateinit var birthdayText: TextView
    private lateinit var verifyBtn: Button
    private lateinit var progressDialog: ProgressDialog
    /**
     * The birthday picker receives this same Calendar instance every time it opens.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var viewModel: IMemberInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is set only when an activity is attached, and the lateinit field must be set
        // before onViewCreated reads it.
        activity?.run {
            // Missing fragment arguments become an empty Bundle, so the factory always receives
            // one.
            val arguments = this@MemberInfoFragment.arguments ?: Bundle()
            val factory = ViewModelFactory(this.application, arguments, this@MemberInfoFragment.javaClass.simpleName)
            // Scoped to this fragment, so the same view model instance is returned across
            // configuration changes for as long as the fragment lives.
            viewModel = ViewModelProviders.of(this@MemberInfoFragment, factory).get(MemberInfoViewModel::class.java)
            Analytics2.logScreen(this@MemberInfoFragment.getString(R.string.ga_screen_member_register))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_member_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        HitApiClient(TAG).endSession()
        passwordEditText = view.findViewById(R.id.password_edit_text)
        passwordConfirmEditText = view.findViewById(R.id.password_confirmation_edit_text)
        sexesText = view.findViewById(R.id.sexes_text)
        birthdayText = view.findViewById(R.id.birthday_text)
        verifyBtn = view.findViewById(R.id.verify_btn)
        verifyBtn.setText(R.string.member_finish_registration)
        initProgressDialog()
        (activity as? ComponentProvider)?.header?.setTitle(getString(R.string.member_register))
        sexesText.setOnClickListener { showSexPicker() }
        birthdayText.setOnClickListener { showBirthdayPicker() }
        verifyBtn.setOnClickListener {
            Analytics2.logEvent(getString(R.string.ga_action_member_finish_registration), null)
            viewModel.saveMemberInfo(passwordEditText.text.toString(), passwordConfirmEditText.text.toString())
        }
        // Observers are bound to the fragment rather than its view lifecycle, so onDestroyView
        // removes them explicitly. Without that, a recreated view would register a second set.
        viewModel.registerResult.observe(this, object : Observer<MemberXRegisterBean> {
            override fun onChanged(value: MemberXRegisterBean?) {
                // Null values are ignored, so only a delivered bean finishes the activity.
                value ?: return
                finishWithSuccess()
            }
        })
        viewModel.count.observe(this, object : Observer<Int> {
            override fun onChanged(value: Int?) {
                // Null is passed through and hides the dialog, as does any count other than 1.
                updateLoading(value)
            }
        })
        viewModel.registerError.observe(this, object : Observer<Throwable> {
            override fun onChanged(value: Throwable?) {
                value ?: return
                handleRegisterError(value)
            }
        })
        // One watcher serves both fields, so editing either field re-evaluates the button. Its
        // enabled state is recomputed only on text changes, not here.
        passwordEditText.addTextChangedListener(textWatcher)
        passwordConfirmEditText.addTextChangedListener(textWatcher)
    }

    override fun onDestroyView() {
        viewModel.registerResult.removeObservers(this)
        viewModel.count.removeObservers(this)
        viewModel.registerError.removeObservers(this)
        // progressDialog is always initialised in onViewCreated, so it is dismissed here without a
        // check.
        progressDialog.dismiss()
        dialog?.dismiss()
        passwordEditText.removeTextChangedListener(textWatcher)
        passwordConfirmEditText.removeTextChangedListener(textWatcher)
        super.onDestroyView()
    }

    private fun showSexPicker() {
        // Nothing opens while the fragment is detached from its activity.
        val activity = activity ?: return
        dialog?.dismiss()
        val sexPickerBuilder = UserDialogs.SexPickerDialog()
        // Preselects the entry whose text matches the label's current text, via findIndex.
        val sexPicker = sexPickerBuilder
                .setSelectedIndex(sexPickerBuilder.findIndex(sexesText.text.toString()))
                .setListener(object : UserDialogs.SexPickerDialog.SexSelectListener {
                    override fun onSexSelected(sex: String?, sexStr: String?) {
                        // The sex value goes to the view model through setEmail, and the display
                        // string goes to the label.
                        viewModel.setEmail(sex)
                        sexesText.text = sexStr
                    }
                })
                .build(activity).apply { show() }
        dialog = sexPicker
    }

    private fun showBirthdayPicker() {
        val activity = activity ?: return
        dialog?.dismiss()
        val birthdayPicker = UserDialogs.DatePickerBuilder()
                .setCalendar(calendar)
                .setListener(object : UserDialogs.DatePickerBuilder.DateSelectListener {
                    // Year, month and day are stored separately in the view model; dateStr is used
                    // only for display.
                    override fun onDateSelected(year: Int, month: Int, day: Int, dateStr: String?) {
                        viewModel.setBirthYear(year)
                        viewModel.setBirthMonth(month)
                        viewModel.setBirthDay(day)
                        birthdayText.text = dateStr
                    }
                })
                .build(activity).apply { show() }
        dialog = birthdayPicker
    }

    private fun finishWithSuccess() {
        // showToast silently skips null or blank messages, but the activity finishes either way.
        activity?.run { showToast(this, this@MemberInfoFragment.getString(R.string.member_register_success)) }
        activity?.finish()
    }

    private fun handleRegisterError(throwable: Throwable) {
        // ApiError ends the activity with a toast. Every other case keeps the user on the form
        // with an error dialog, and unrecognised throwables are logged and show the dialog with a
        // null message.
        when (throwable) {
            is ApiException.ApiError -> {
                activity?.run { showToast(this, throwable.message) }
                activity?.finish()
            }
            is ApiException.ErrorMessageException -> {
                showErrorDialog(throwable.message)
            }
            is ApiException.EmptyInfoException -> {
                Logger.logWarn(TAG, "[handleRegisterErrorState] EmptyInfoException: ${throwable.message}")
                showErrorDialog(throwable.message)
            }
            else -> {
                Logger.logWarn(TAG, "[handleRegisterErrorState] $throwable")
                showErrorDialog(null)
            }
        }
    }

    private fun showErrorDialog(message: String?) {
        // Uses context rather than activity and returns silently when the fragment is detached.
        val context = context ?: return
        dialog?.dismiss()
        val errorDialog = ErrorDialogBuilder(message).createDialog(context)
        errorDialog.show()
        dialog = errorDialog
    }

    private fun updateLoading(count: Int?) {
        // Only a count of exactly 1 shows the dialog, so 0, 2 or null all hide it. hide keeps the
        // dialog object for reuse, unlike dismiss.
        when (count) {
            1 -> progressDialog.show()
            else -> progressDialog.hide()
        }
    }

    private fun initProgressDialog() {
        // Neither back nor outside touches can cancel it, so only updateLoading or onDestroyView
        // closes it.
        progressDialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.progress_loading2))
        }
    }

    /**
     * Kept as a property so the identical instance can be added in onViewCreated and removed in
     * onDestroyView.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(text: CharSequence?, i: Int, i1: Int, i2: Int) {
            verifyBtn.isEnabled = validateInput()
        }

        private fun validateInput(): Boolean {
            val password = passwordEditText.text?.toString()
            val confirmPassword = passwordConfirmEditText.text?.toString()
            // Check the confirmation first, then the password on its own.
            var errorMsg: String?
            errorMsg = InputValidator.getErrorMessage(activity,
                    10, password, confirmPassword)
            // The single-password check runs only when the pair check produced no message;
            // otherwise the first message decides the result.
            if (errorMsg == null) {
                errorMsg = InputValidator.getErrorMessage(activity,
                        6, password,null)
            }
            // A blank message counts as valid, the same as null.
            return errorMsg.isNullOrBlank()
        }
    }

    companion object {
        private val TAG = MemberInfoFragment::class.java.simpleName
    }
}
