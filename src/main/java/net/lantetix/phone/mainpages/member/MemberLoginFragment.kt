/*
 * Runs the member login screen. It reads an account and a password, passes them to a login view
 * model, and reacts to that view model's LiveData streams with a region picker, the region code
 * text, toasts, error dialogs and navigation. onCreate must build the view model before
 * onViewCreated looks up the views, wires the listeners and subscribes the observers.
 * onDestroyView undoes all of that. Only one dialog at a time is tracked in alertDialog, and the
 * login outcome reaches the hosting activity through setResult and finish.
 */
package net.lantetix.phone.mainpages.member

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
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
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.gms.analytics.HitBuilders
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.handleDialogState
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.IMemberLoginViewModel
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberLoginViewModel
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.DoubleNumberPickerDialog
import net.lantetix.phone.widget.bar.ComponentProvider

/**
 * 會員登入頁
 */

class MemberLoginFragment : Fragment() {

    companion object {
        private val TAG: String = MemberLoginFragment::class.java.simpleName
    }

    /**
     * Assigned in onCreate, and only when a host activity exists. onViewCreated and onDestroyView
     * read it without a check.
     */
    private lateinit var loginViewModel: IMemberLoginViewModel

    private lateinit var navController: NavController

    private lateinit var loginBtn: Button
    private lateinit var registerText: TextView
    private lateinit var forgetPwdText: TextView
    private lateinit var skipLoginText: TextView

    private lateinit var accountEditText: EditText
    private lateinit var passwordEditText: EditText

    private lateinit var regionPickText: TextView
    private lateinit var regionCodeText: TextView

    private lateinit var progressDialog: ProgressDialog
    /**
     * Holds the latest dialog opened by the forget-password, region-picker or error paths. Each of
     * those paths dismisses the previous dialog before storing a new one, and onDestroyView
     * dismisses whatever is left.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory takes the application from the host activity together with the fragment
        // arguments, or an empty Bundle when no arguments were given.
        activity?.let {
            val args = arguments ?: Bundle()

            loginViewModel = ViewModelProviders.of(
                    this,
                    ViewModelFactory(it.application, args, javaClass.simpleName)
            )[MemberLoginViewModel::class.java]
            // Registering the view model as a lifecycle observer lets it receive this fragment's
            // lifecycle events.
            lifecycle.addObserver(loginViewModel)

            loginViewModel.openRegionPicker()

            Analytics2.logScreen(getString(R.string.ga_screen_member_login))
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_member_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        HitApiClient(TAG).endSession()

        navController = Navigation.findNavController(view)

        loginBtn = view.findViewById(R.id.login_btn)

        registerText = view.findViewById(R.id.register_now)

        forgetPwdText = view.findViewById(R.id.forget_password)

        accountEditText = view.findViewById(R.id.account_edit_text)

        passwordEditText = view.findViewById(R.id.password_edit_text)

        skipLoginText = view.findViewById(R.id.skip_login)

        regionPickText = view.findViewById(R.id.region_pick)
        regionCodeText = view.findViewById(R.id.region_code)

        initDevQuickLogin()

        loginBtn.setOnClickListener { submitLogin() }

        registerText.setOnClickListener { navigateToRegister() }

        forgetPwdText.setOnClickListener { showForgetPasswordDialog() }

        regionPickText.setOnClickListener { loginViewModel.submitLogin() }

        skipLoginText.setOnClickListener {
            Analytics2.logEvent(getString(R.string.ga_action_member_skip_login), null)
            activity?.finish()
        }

        // Both fields share one watcher, so editing either field re-evaluates the login button.
        accountEditText.addTextChangedListener(textWatcher)
        passwordEditText.addTextChangedListener(textWatcher)

        initProgressDialog()

        (activity as? ComponentProvider)?.header?.run {
            setTitle(getString(R.string.member_login))
        }

        // Every observer below uses the fragment, not the view, as its lifecycle owner, and each
        // one ignores null values except the count observer.
        loginViewModel.regionList.observe(this, Observer {
            if (it != null) showRegionPicker(it)
        })

        loginViewModel.selectedRegion.observe(this, Observer {
            if (it != null) showRegionCode(it)
        })

        loginViewModel.loginResult.observe(this, Observer {
            if (it != null) onLoginSuccess()
        })

        loginViewModel.loginError.observe(this, Observer {
            if (it != null) handleLoginError(it)
        })

        // Every count value, null included, is handed unfiltered to the progress dialog's
        // handleDialogState extension.
        loginViewModel.count.observe(this, Observer {
            progressDialog.handleDialogState(it)
        })

        loginViewModel.loginLoading.observe(this, Observer {
            if (it == true) handleLoginResult()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dismissing the dialogs here keeps them from outliving the view they belong to.
        progressDialog.dismiss()
        alertDialog?.dismiss()

        loginBtn.setOnClickListener(null)
        registerText.setOnClickListener(null)
        forgetPwdText.setOnClickListener(null)
        skipLoginText.setOnClickListener(null)
        accountEditText.removeTextChangedListener(textWatcher)
        passwordEditText.removeTextChangedListener(textWatcher)

        // The observers are bound to the fragment's lifecycle, so they would stay active after the
        // view is gone. Removing them here stops a recreated view from stacking a second set of
        // observers on the same LiveData.
        loginViewModel.regionList.removeObservers(this)
        loginViewModel.selectedRegion.removeObservers(this)
        loginViewModel.loginResult.removeObservers(this)
        loginViewModel.loginError.removeObservers(this)
        loginViewModel.count.removeObservers(this)
        loginViewModel.loginLoading.removeObservers(this)
    }

    private val textWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The button is enabled only when both fields contain non-whitespace text. For
            // example, account "abc" with password "   " leaves it disabled.
            loginBtn.isEnabled = !accountEditText.text.toString().isBlank()
                    && !passwordEditText.text.toString().isBlank()
        }

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    /**
     * The text is sent exactly as typed, without trimming. The watcher guarantees both fields held
     * non-blank text when the button was enabled.
     */
    private fun submitLogin() {
        Analytics2.logEvent(getString(R.string.ga_action_member_login), null)
        val username = accountEditText.text.toString()
        val password = passwordEditText.text.toString()
        loginViewModel.login(username, password)
    }

    private fun navigateToRegister() {
        Analytics2.logEvent(getString(R.string.ga_action_member_register), null)
        val action = MemberLoginFragmentDirections.actionMemberLoginFragmentToPhoneInputFragment(
                MemberEntry.PhoneInputPage(2, true, false, true, false)
        )
        navController.navigate(action)
    }

    private fun showForgetPasswordDialog() {
        // Closes any tracked dialog first so two dialogs never stack.
        alertDialog?.dismiss()
        Analytics2.logEvent(getString(R.string.ga_action_member_forget_password), null)

        UserDialogs.MessageDialog().run {
            setTitle(getString(R.string.dlg_title_find_password))
            setMessage(getString(R.string.dlg_msg_find_password))
            // The third button label is null, so only the positive and negative choices lead
            // anywhere; the neutral callback is empty.
            setButtons(
                    getString(R.string.dlg_btn_phone_verified),
                    getString(R.string.dlg_btn_not_phone_verified),
                    null
            )
            setListener(object : UserDialogs.TripleButtonListener {
                override fun onPositive(di: DialogInterface, which: Int) {
                    val action = MemberLoginFragmentDirections.actionMemberLoginFragmentToPhoneInputFragment(
                            MemberEntry.PhoneInputPage(5, false, true, false, true)
                    )
                    navController.navigate(action)
                }

                override fun onNegative(di: DialogInterface, which: Int) {
                    val action = MemberLoginFragmentDirections.actionMemberLoginFragmentToFindPasswordFragment()
                    navController.navigate(action)
                }

                override fun onNeutral(di: DialogInterface, which: Int) {}
            })

            // Storing the dialog lets the next tracked dialog or onDestroyView dismiss it. Back
            // press or an outside touch can also cancel it.
            alertDialog = createDialog(activity)
            alertDialog?.setCancelable(true)
            alertDialog?.show()
        }
    }

    private fun showRegionPicker(list: List<RegionCodeBean>) {
        alertDialog?.dismiss()

        // The result is -1 when nothing is selected yet or the current selection is not in the
        // list.
        val selectedIndex = list.indexOf(loginViewModel.selectedRegion.value)
        // The range spans every list index, and each index gets a label built from that entry's
        // country and calling code. For example, with three regions and the second one selected,
        // the range is 0 to 2 with 1 preselected. An empty list gives an upper bound of -1.
        val range = DoubleNumberPickerDialog.PickerRange(
                0,
                list.size - 1,
                selectedIndex,
                list.map {
                    getString(R.string.member_phone_region, it.country, it.countryCallingCode)
                }
        )

        val pickerDialog = DoubleNumberPickerDialog(context, range)
        pickerDialog.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
            override fun onValuesChanged(pickerIndex: Int, value: Int) {
                loginViewModel.selectRegion(list[pickerIndex])
            }
        })
        // The assignment compiles, so DoubleNumberPickerDialog is an AlertDialog subtype and can
        // be tracked like the other dialogs.
        alertDialog = pickerDialog

        alertDialog?.show()
    }

    private fun showRegionCode(bean: RegionCodeBean) {
        // Reuses the region label format but puts a fixed region-code label where the country name
        // would go. Only the calling code comes from the bean.
        regionCodeText.text = getString(R.string.member_phone_region, getString(R.string.member_region_code), bean.countryCallingCode)
    }

    /**
     * Logs the success event, shows a toast, clears the input and marks the activity result OK. It
     * does not finish the activity; closing happens in handleLoginResult.
     */
    private fun onLoginSuccess() {
        Analytics2.logParams(
                HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_member_login_success))
                        .setLabel(getString(R.string.ga_label_login_et))
                        .build()
        )

        activity?.let {
            showToast(it, getString(R.string.member_login_success))
        }

        loginViewModel.clearInput()
        activity?.setResult(Activity.RESULT_OK)
    }

    private fun handleLoginError(th: Throwable) {
        when (th) {
            is ApiException.ApiError -> {
                activity?.let {
                    showToast(it, th.message)
                }
                activity?.finish()
            }
            is ApiException.ErrorMessageException -> {
                showErrorDialog(th.message)
            }
            is ApiException.EmptyInfoException -> {
                Logger.logWarn(TAG, "[handleLoginErrorState] EmptyInfoException: ${th.message}")
                showErrorDialog(th.message)
            }
            else -> {
                Logger.logWarn(TAG, "[handleLoginErrorState] $th")
                showErrorDialog(null)
            }
        }
    }

    private fun showErrorDialog(message: String?) {
        // With no context nothing happens, and any previously tracked dialog stays open.
        context?.let {
            alertDialog?.dismiss()
            alertDialog = ErrorDialogBuilder(message).createDialog(it)
            alertDialog?.show()
        }
    }

    /**
     * Reads the current loginResult value directly rather than a value passed in. A null value or
     * any type other than MemberXLoginBean does nothing.
     */
    private fun handleLoginResult() {
        (loginViewModel.loginResult.value as? MemberXLoginBean)?.apply {
            // When phone verification is needed, the user either goes to the phone input page or
            // chooses later, which finishes the activity. Otherwise the activity finishes at once.
            // This dialog is not stored in alertDialog.
            if (isPhoneVerificationInNeed) {
                UserDialogs.MessageDialog().run {
                    setTitle(getString(R.string.member_login_verify_dialog_title))
                    setMessage(getString(R.string.member_login_verify_dialog_message))
                    setButtons(
                            getString(R.string.member_login_verify_dialog_positive),
                            getString(R.string.dlg_btn_later),
                            null
                    )
                    setListener(object : UserDialogs.TripleButtonListener {
                        override fun onPositive(di: DialogInterface, which: Int) {
                            val action = MemberLoginFragmentDirections.actionMemberLoginFragmentToPhoneInputFragment(
                                    MemberEntry.PhoneInputPage(4, false, false, true, false)
                            )

                            navController.navigate(action)
                        }

                        override fun onNegative(di: DialogInterface, which: Int) {
                            activity?.finish()
                        }

                        override fun onNeutral(di: DialogInterface, which: Int) {}
                    })
                    createDialog(activity).show()
                }
            } else {
                activity?.finish()
            }
        }
    }

    private fun initProgressDialog() {
        // Neither back press nor an outside touch can cancel it, so it closes only through
        // handleDialogState or the dismiss in onDestroyView.
        progressDialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.progress_loading2))
        }
    }

    private fun initDevQuickLogin() {
        // Runs only when the layout contains this button. In that case it clears the develop
        // preferences and hides the button; otherwise nothing happens.
        view?.findViewById<Button>(R.id.dev_quick_login)?.apply {
            ProviderRegistry.preference.getDevelopPreference().getPreference().clear()
            visibility = View.GONE
        }
    }
}
