/*
 * Drives a phone-number entry screen in a member flow: it turns the navigation arguments into a
 * page entry, gets a fragment-scoped view model, wires the views and then reacts to five LiveData
 * streams from that model. Taps on the region line call submitPhone, a region list opens a picker,
 * and a pick goes back to the model through selectRegion before returning as the selected region.
 * The verify button hands the typed number to setPhoneNumber; an OTP result leads to the
 * verification page, and an error leads to a toast or dialog. Error, account and picker dialogs
 * share currentDialog, so only one shows at a time, while a separate progress dialog follows the
 * count stream.
 */
package net.lantetix.phone.mainpages.member

import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.NavController
import androidx.navigation.Navigation

import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.handleDialogState
import net.lantetix.phone.logging.setViewVisibility
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.modules.VerifiedNumberDialogFactory
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.viewmodel.IMemberPhoneInputViewModel
import net.lantetix.phone.mvp.viewmodel.ViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.MemberPhoneInputViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.DoubleNumberPickerDialog
import net.lantetix.phone.widget.bar.ComponentProvider

/**
 *
 * 手機號碼輸入頁.
 *
 */
class PhoneInputFragment : Fragment() {

    /**
     * Used as the log tag and also passed to ViewModelFactory and HitApiClient.
     */
    companion object {
        private val TAG = PhoneInputFragment::class.java.simpleName
    }

    private lateinit var memberPhoneInputViewModel: IMemberPhoneInputViewModel
    private lateinit var navController: NavController

    private lateinit var registerGroup: View
    private lateinit var verificationSuggestionText: TextView
    private lateinit var skipLogin: View
    private lateinit var backButton: View

    private lateinit var termsAndPrivacyBtn: TextView
    private lateinit var returnToLoginBtn: TextView

    private lateinit var regionText: TextView
    private lateinit var numberEditText: EditText
    private lateinit var verificationBtn: Button

    /**
     * The single error, account-used or region-picker dialog on screen; every show path dismisses
     * the old one before storing the new one, and onDestroyView dismisses it.
     */
    private var currentDialog: AlertDialog? = null
    /**
     * Created in setupProgressDialog during onViewCreated and shown or hidden only through the
     * count observer.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Page settings: flagOne picks the register group or the suggestion text, flagFour shows the
     * back button, and code plus flagThree are forwarded to the verification page.
     */
    private lateinit var memberEntry: MemberEntry.PhoneInputPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs only while an activity is attached, because the factory needs its
        // application.
        activity?.run {
            // Missing arguments become an empty bundle, so both fromBundle and the factory get a
            // non-null bundle.
            val fragmentArguments = arguments ?: Bundle()
            val navArgs = PhoneInputFragmentArgs.fromBundle(fragmentArguments)
            // Any MemberEntry that is not a PhoneInputPage is replaced by a fixed default entry.
            memberEntry = when (navArgs.memberEntry) {
                is MemberEntry.PhoneInputPage -> {
                    navArgs.memberEntry as MemberEntry.PhoneInputPage
                }
                else -> {
                    MemberEntry.PhoneInputPage(2, true, false, true, false)
                }
            }

            // Scoping the view model to this fragment keeps the same instance across view
            // recreation, so the observers in onViewCreated reattach to existing state.
            val viewModelFactory = ViewModelFactory(application, fragmentArguments, TAG)
            memberPhoneInputViewModel = ViewModelProviders.of(this@PhoneInputFragment, viewModelFactory)
                .get(MemberPhoneInputViewModel::class.java)

            // The same call the region line makes on tap, made once when the fragment is created.
            memberPhoneInputViewModel.submitPhone()
            Analytics2.logScreen(getString(R.string.ga_screen_member_phone_input))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { hostActivity ->
            HitApiClient(TAG).endSession()
            navController = Navigation.findNavController(view)
            regionText = view.findViewById(R.id.region_pick)
            regionText.setOnClickListener {
                memberPhoneInputViewModel.submitPhone()
            }
            numberEditText = view.findViewById(R.id.number_edit_text)
            numberEditText.addTextChangedListener(numberEditWatcher)
            verificationBtn = view.findViewById(R.id.verify_btn)
            // Starts disabled; only updateVerifyButton enables it, after a keystroke or a region
            // update.
            verificationBtn.isEnabled = false
            verificationBtn.setOnClickListener {
                Analytics2.logEvent(getString(R.string.ga_action_member_get_phone_verification), null)
                // Reads the text at click time; the outcome arrives later through the otpResult or
                // phoneError observer, not as a return value.
                val number = numberText
                memberPhoneInputViewModel.setPhoneNumber(number)
            }
            termsAndPrivacyBtn = view.findViewById(R.id.service_terms_and_privacy)
            returnToLoginBtn = view.findViewById(R.id.login_text)
            returnToLoginBtn.setOnClickListener {
                Analytics2.logEvent(getString(R.string.ga_action_member_return_to_login), null)

                navController.navigate(PhoneInputFragmentDirections.toMemberLoginFragment())
            }

            registerGroup = view.findViewById(R.id.register_group)
            (hostActivity as? ComponentProvider)?.header?.setTitle(getString(R.string.member_input_number))
            // flagOne shows the register group and hides the suggestion text, and false does the
            // reverse, so exactly one of the two is visible.
            registerGroup.setViewVisibility(memberEntry.flagOne)

            verificationSuggestionText = view.findViewById(R.id.phone_verification_suggestion)
            verificationSuggestionText.setViewVisibility(!memberEntry.flagOne)

            skipLogin = view.findViewById(R.id.skip_login)
            skipLogin.setOnClickListener {
                Analytics2.logEvent(getString(R.string.ga_action_member_verification_skip_login), null)
                // Skipping login closes the whole host activity instead of navigating.
                hostActivity.finish()
            }

            backButton = view.findViewById(R.id.back_login)
            backButton.setOnClickListener {

                // Pops back to the login fragment and keeps it; if it is not on the back stack
                // nothing moves and only a verbose log is written.
                if (!navController.popBackStack(R.id.memberLoginFragment, false)) {
                    Logger.logVerbose(TAG, "[onViewCreated] memberLoginFragment not found")
                }
            }
            backButton.setViewVisibility(memberEntry.flagFour)

            setupTermsAndPrivacy()
            setupProgressDialog()

            // Each observer is owned by the fragment and ignores null values.
            memberPhoneInputViewModel.run {
                phoneRegionList.observe(this@PhoneInputFragment, Observer { regions ->
                    regions?.run {
                        showRegionPicker(this)
                    }
                })
                phoneSelectedRegion.observe(this@PhoneInputFragment, Observer { selectedRegion ->
                    selectedRegion?.run {
                        showRegion(this)
                    }
                })
                otpResult.observe(this@PhoneInputFragment, Observer { otpBean ->
                    otpBean?.run {
                        showOtpVerification(this)
                    }
                })
                phoneError.observe(this@PhoneInputFragment, Observer { error ->
                    error?.run {
                        handleError(this)
                    }
                })
                // The count is passed on to handleDialogState, which decides whether the progress
                // dialog shows.
                count.observe(this@PhoneInputFragment, Observer { count ->
                    progressDialog.handleDialogState(count)
                })
            }
        }
    }

    /**
     * The observers are owned by the fragment, not the view, so they stay active after the view is
     * gone; removing them here stops callbacks from touching the views of a destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        memberPhoneInputViewModel.run {
            phoneRegionList.removeObservers(this@PhoneInputFragment)
            phoneSelectedRegion.removeObservers(this@PhoneInputFragment)
            otpResult.removeObservers(this@PhoneInputFragment)
            phoneError.removeObservers(this@PhoneInputFragment)
            count.removeObservers(this@PhoneInputFragment)
        }

        // Both dialogs are dismissed so no window stays attached to a view that no longer exists.
        progressDialog.dismiss()

        currentDialog?.dismiss()
        numberEditText.removeTextChangedListener(numberEditWatcher)
        regionText.setOnClickListener(null)
        verificationBtn.setOnClickListener(null)
        termsAndPrivacyBtn.setOnClickListener(null)
        returnToLoginBtn.setOnClickListener(null)
    }

    private fun showOtpVerification(currentOtp: OtpBean) {
        // Navigation happens only when a region is selected; with a null region the OTP result is
        // dropped. The number, both region codes and the OTP bean travel with it, and the new
        // entry's third argument is true only when memberEntry.code is 4.
        memberPhoneInputViewModel.phoneSelectedRegion.value?.run {
            val number = numberText
            navController.navigate(
                PhoneInputFragmentDirections.toPhoneVerificationFragment(
                    MemberEntry.PhoneVerificationPage(memberEntry.code, memberEntry.flagThree, 4 == memberEntry.code), number, countryCode, countryCallingCode
                ).setOtpBean(currentOtp)
            )
        }
    }

    private val numberEditWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Every keystroke checks the number again, so the button tracks validity as the user
        // types.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateVerifyButton()
        }
    }

    /**
     * ApiError shows a toast and finishes the activity, ErrorMessageException is routed by its
     * message code, EmptyInfoException shows its own message, and anything else shows a dialog
     * with a null message.
     */
    private fun handleError(e: Throwable) {
        when (e) {
            is ApiException.ApiError -> activity?.let { activity ->
                showToast(activity, e.message)
                activity.finish()
            }
            is ApiException.ErrorMessageException -> {
                handleLogicFail(e.messageCode, e.message)
            }
            is ApiException.EmptyInfoException -> {
                Logger.logWarn(TAG, "[onGetOtpErrorState] EmptyInfoException: ${e.message}")
                showDialog(e.message)
            }
            else -> {
                Logger.logWarn(TAG, "[onGetOtpErrorState] $e")
                showDialog(null)
            }
        }
    }

    /**
     * Two message codes get special handling; for the SMS code, closing the dialog pops one
     * screen, or finishes the activity when nothing can be popped. Any other code shows its
     * message.
     */
    private fun handleLogicFail(state: String, message: String?) {
        when (state) {
            "Ly_member_phone_account_used" -> showAccountUsedDialog()
            "Ly_otp_sms_too_much" -> showDialog(message) {
                if (!navController.popBackStack()) {
                    activity?.finish()
                }
            }
            else -> {
                showDialog(message)
            }
        }
    }

    /**
     * Does nothing while detached; otherwise it replaces the current dialog, and the optional
     * callback is handed to ErrorDialogBuilder.
     */
    private fun showDialog(message: String?, callback: (() -> Unit)? = null) {
        context?.let {
            currentDialog?.dismiss()
            val dialog = ErrorDialogBuilder(message).apply { setCallback(callback) }.createDialog(it)
            dialog.show()
            currentDialog = dialog
        }
    }

    /**
     * Positive sends a customer-service mail, negative clears the number field, which fires the
     * watcher and checks the button again, and neutral adds nothing of its own.
     */
    private fun showAccountUsedDialog() {
        context?.let { context ->
            val callback = object : UserDialogs.TripleButtonListener {
                override fun onPositive(dialog: DialogInterface?, which: Int) {
                    ActivityLauncher.sendCustomerServiceMail(context)
                }

                override fun onNeutral(dialog: DialogInterface?, which: Int) {
                }

                override fun onNegative(dialog: DialogInterface?, which: Int) {
                    numberEditText.setText(null)
                }
            }

            currentDialog?.dismiss()
            val dialog = VerifiedNumberDialogFactory().create(context, callback)
            dialog.show()
            currentDialog = dialog
        }
    }

    /**
     * LinkMovementMethod is needed for ClickableSpan taps in a TextView to reach onClick.
     */
    private fun setupTermsAndPrivacy() {
        termsAndPrivacyBtn.movementMethod = LinkMovementMethod.getInstance()

        val terms = getString(R.string.member_service_terms)
        val privacy = getString(R.string.member_privacy_policy)

        // Builds one sentence from a format string containing both labels; the cast lets the
        // setClickSpan extension below apply to it.
        val termsAndPrivacyText =
            SpannableString(getString(R.string.member_privacy_and_terms, terms, privacy)) as Spannable

        // Terms opens the terms page with false and privacy opens it with true.
        termsAndPrivacyText.setClickSpan(terms) {
            Analytics2.logEvent(getString(R.string.ga_action_member_service_terms), null)
            navController.navigate(PhoneInputFragmentDirections.toServiceTermsAndPrivacyFragment(false))
        }
        termsAndPrivacyText.setClickSpan(privacy) {
            Analytics2.logEvent(getString(R.string.ga_action_member_privacy_policy), null)
            navController.navigate(PhoneInputFragmentDirections.toServiceTermsAndPrivacyFragment(true))
        }
        termsAndPrivacyBtn.text = termsAndPrivacyText
    }

    /**
     * The number is checked again after a region change, since the button state is recomputed here
     * too.
     */
    private fun showRegion(selectedRegion: RegionCodeBean) {
        regionText.text = getString(
            R.string.member_phone_region,
            selectedRegion.country,
            selectedRegion.countryCallingCode
        )
        updateVerifyButton()
    }

    /**
     * indexOf gives -1 when the current region is null or absent; with three regions the picker
     * range is 0..2 and the starting index is that lookup.
     */
    private fun showRegionPicker(regions: List<RegionCodeBean>) {
        val selectedIndex = regions.indexOf(memberPhoneInputViewModel.phoneSelectedRegion.value)

        currentDialog?.dismiss()

        val size = regions.size
        val displayValues = ArrayList<String>(size)
        for (next in regions) {
            displayValues.add(getString(R.string.member_phone_region, next.country, next.countryCallingCode))
        }
        val pickerRange = DoubleNumberPickerDialog.PickerRange(0, size - 1, selectedIndex, displayValues)

        DoubleNumberPickerDialog(
            context,
            pickerRange
        ).apply {
            setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                override fun onValuesChanged(firstValue: Int, secondValue: Int) {
                    // Only the first picker value is used, as an index into the same regions list
                    // shown.
                    memberPhoneInputViewModel.selectRegion(regions[firstValue])
                }
            })
            show()
            currentDialog = this
        }
    }

    /**
     * Colours and links the first occurrence of the label; with "Agree to Terms" and label
     * "Terms", start is 9 and end is 14.
     */
    private fun Spannable.setClickSpan(clickable: String, action: (View) -> Unit) {
        activity?.let { activity ->
            val start = indexOf(clickable)
            val end = start + clickable.length
            val foregroundColor = ContextCompat.getColor(activity, R.color.common_bl2)
            setSpan(ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            val clickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) = action(widget)

                // The empty override keeps ClickableSpan from applying its default link colour and
                // underline, so the ForegroundColorSpan above gives the only styling.
                override fun updateDrawState(ds: TextPaint) {
                }
            }
            setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Validity is decided wholly by the view model's isValidPhone on the current text.
     */
    private fun updateVerifyButton() {
        verificationBtn.isEnabled = memberPhoneInputViewModel.isValidPhone(numberEditText.text.toString())
    }

    private val numberText
        get() = numberEditText.text.toString()

    /**
     * Neither back nor an outside touch cancels it, so it stays until the count observer hides it.
     */
    private fun setupProgressDialog() {
        progressDialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            setMessage(getString(R.string.progress_loading2))
        }
    }
}
