/*
 * Shows a card with a title and a vertical list of profile rows, each built from a ProfileItemBean
 * as a text input, a picker (date, sex, country or city and area), an icon row or a custom row.
 * Callers load rows with setItems and the address choices with setAddressItemBean, then call
 * validateAll and fillMemberInfo to check the rows and copy their values into a MemberInfoBean.
 * The inner adapter's view holders share the card's listeners, its address model and
 * requiredCounter, which each holder updates whenever it validates. Row ids double as string
 * resource ids and decide which member field each row fills. Picker dialogs are built when a row
 * is bound and shown when it is clicked.
 */
package net.lantetix.phone.widget

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.FieldValidator
import net.lantetix.phone.helper.TextFormatter
import net.lantetix.phone.util.Logger
import net.lantetix.phone.modules.LocaleSettings
import net.lantetix.phone.modules.ValidationCounter
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AddressBean
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberInfoBean
import net.lantetix.phone.mvp.data.bean.ProfileItemBean
import net.lantetix.phone.mvp.view.adapter.viewholder.EmptyViewHolder
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * Card view that hosts the title and the row list; every constructor ends in initialize(), so the
 * views are laid out the same way however the card is created.
 */
class ProfileCardView : CardView {

    constructor(context: Context) : super(context) {
        // The property initializers below have already run when this body starts, so initialize()
        // finds cardTextView, itemList and adapter created.
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        initialize()
    }

    /**
     * Title line shown above the list; setCardName sets its text.
     */
    private val cardTextView = TextView(context)

    /**
     * Row list placed under the title inside the card.
     */
    private val itemList = RecyclerView(context)

    /**
     * ProfileAdapter is an inner class, so its view holders read this card's listeners,
     * addressItemBean and requiredCounter directly.
     */
    private val adapter = ProfileAdapter(ImageLoader.forView(this))

    /**
     * Reset and recounted on every setItems; each validating holder then reports its result to it
     * under its adapter position, and validateAll returns its isValid.
     */
    private val requiredCounter = ValidationCounter()

    private val editableCounter = ValidationCounter()

    /**
     * Country and city lists that the address pickers read when they are bound; null until
     * setAddressItemBean is called, and until then those pickers are disabled.
     */
    private var addressItemBean: AddressItemBean? = null

    private var onChildClickListener: ChildClickListener? = null

    /**
     * Receives onErrorFocus from validateAll, onProfileRefreshed after each validation a holder
     * runs, and onProfileUpdated when a country is picked.
     */
    private var refreshListener: RefreshListener? = null

    /**
     * Initializes the view.
     */
    private fun initialize() {
        // The same dimension pads the top and both sides; the bottom stays 0.
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.basic_margin_x4)

        setPadding(horizontalPadding, horizontalPadding, horizontalPadding, 0)

        val cardContentView = RelativeLayout(context)
        addView(cardContentView, FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ))

        // The id must be set before the list's BELOW rule refers to it, or the list would overlap
        // the title.
        cardTextView.id = R.id.card_text_id
        cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.common_font_text_s))
        cardTextView.setTextColor(ContextCompat.getColor(context, R.color.common_bl1))
        cardTextView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.basic_margin_x2))
        cardContentView.addView(
            cardTextView, RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
        )

        // The list hands no nested scrolling to its parent.
        itemList.isNestedScrollingEnabled = false
        // With no animator, notifyItemChanged and notifyDataSetChanged rebind rows in place
        // without change animations.
        itemList.itemAnimator = null
        itemList.layoutManager = LinearLayoutManager(context)
        val itemListParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        itemListParams.addRule(RelativeLayout.BELOW, R.id.card_text_id)
        cardContentView.addView(itemList, itemListParams)

        // RecyclerView rejects setHasStableIds once the adapter has observers, so this must come
        // before the adapter is attached; getItemId returns each item's id.
        adapter.setHasStableIds(true)
        itemList.adapter = adapter
    }

    fun setCardName(text: CharSequence?) {
        cardTextView.text = text
    }

    /**
     * Counters are reset and recounted before the adapter gets the list, so bindings triggered by
     * the new items update fresh counters; a null list leaves both counts at 0.
     */
    fun setItems(items: ArrayList<ProfileItemBean>?) {
        requiredCounter.reset()
        editableCounter.reset()
        updateCounters(items)
        adapter.setItems(items)
    }

    /**
     * Swaps one row in the adapter's list and rebinds only that row; position must be inside the
     * current list.
     */
    fun replaceItem(item: ProfileItemBean, position: Int) {
        adapter.items[position] = item
        adapter.notifyItemChanged(position)
    }

    /**
     * Rebinds every row so the country and city pickers rebuild their dialogs from the new model.
     */
    fun setAddressItemBean(addressItemBean: AddressItemBean) {
        this.addressItemBean = addressItemBean
        adapter.notifyDataSetChanged()
    }

    fun setOnChildClickListener(listener: ChildClickListener) {
        onChildClickListener = listener
    }

    fun setRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    /**
     * Fills the member info bean from the views.
     */
    fun fillMemberInfo(profileInfoBean: MemberInfoBean) {
        val items = adapter.items
        val itemCount = items?.size ?: 0
        for (index in 0..itemCount) {
            val holder = itemList.findViewHolderForAdapterPosition(index)
            if (holder is InputValue) {
                // Each row's item id is a string resource id, and it picks the member field to
                // fill; ids not listed here are ignored.
                when (holder.itemId.toInt()) {
                    // A null value from the holder is stored as an empty string.
                    R.string.member_real_name -> profileInfoBean.name = holder.getValue() ?: ""
                    R.string.member_sex ->
                        profileInfoBean.sex = holder.getValueIndex()
                    // A date picker returns the value built from its calendar, or null when
                    // nothing is shown, which becomes an empty string.
                    R.string.member_birthday -> profileInfoBean.birthday = holder.getValue() ?: ""
                    R.string.member_mobile_phone_number -> profileInfoBean.mobile = holder.getValue() ?: ""
                    R.string.member_profile_nickname -> profileInfoBean.nickName = holder.getValue() ?: ""
                    // Both address rows hand the member's address to applyAddress, which decides
                    // by its own item id what to copy; input rows copy nothing.
                    R.string.member_mailing_address -> holder.applyAddress(profileInfoBean.address)
                    R.string.member_district_hall -> holder.applyAddress(profileInfoBean.address)
                    // Nothing is written when the member has no address object.
                    R.string.member_complete_address ->
                        profileInfoBean.address?.detail = holder.getValue() ?: ""
                }
            }
        }
    }

    /**
     * A row counts as required when its validationType is non-zero, and as editable only if it is
     * editable and an input or picker row. Example: an input row with validationType 2, an
     * editable date picker with validationType 0 and an icon row give required 1 and editable 1.
     */
    private fun updateCounters(items: ArrayList<ProfileItemBean>?) {
        var requiredCount = 0
        var editableCount = 0
        items?.forEach {
            if (it.validationType != 0) {
                ++requiredCount
            }
            if (it.isEditable) {
                if (it.viewType == DataAdapter.ItemType.ITEM_TYPE_INPUT.ordinal ||
                    it.viewType == DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal) {
                    ++editableCount
                }
            }
        }
        requiredCounter.count = requiredCount
        editableCounter.count = editableCount
    }

    /**
     * Revalidates all child fields.
     */
    fun validateAll(showErrorFirst: Boolean): Boolean {
        val itemCount = adapter.itemCount

        var invalidFirst: View? = null
        for (index in 0..(itemCount - 1)) {
            val item = adapter.getItem(index)
            // A validationType of 0 means the row has no rule and is skipped.
            if (item != null && item.validationType != 0) {
                val holder = itemList.findViewHolderForAdapterPosition(index)
                if (holder is Validatable) {
                    val valid = (holder as Validatable).validate(item.validationType, true)
                    // Only the first invalid row in adapter order is kept, and only when
                    // showErrorFirst is set.
                    if (showErrorFirst && !valid && invalidFirst == null) {
                        invalidFirst = holder.itemView
                    }
                }
            }
        }
        if (showErrorFirst && invalidFirst != null) {
            // The listener gets the whole row view of that first invalid row, for example to
            // scroll to it.
            refreshListener?.onErrorFocus(invalidFirst)
        }
        // The result comes from requiredCounter, which holds the results holders reported,
        // including earlier validations of rows not checked in this pass.
        return requiredCounter.isValid
    }

    /**
     * These view types' view holders need to be validatable on input change.
     */
    interface Validatable {

        /**
         * Returns true when the current value passes, shows or clears the error when showError is
         * set, and reports the result to requiredCounter.
         */
        fun validate(state: Int, showError: Boolean): Boolean
    }

    /**
     * Lets fillMemberInfo read a row's value without knowing whether it is an input or a picker.
     */
    interface InputValue {

        fun getValue(): String?

        fun getValueIndex(): Int

        fun applyAddress(destination: AddressBean?)
    }

    /**
     * Maps each ProfileItemBean to one of four holder types by viewType, which holds a
     * DataAdapter.ItemType ordinal, and uses the item id as the stable id.
     */
    inner class ProfileAdapter(imageLoader: ImageLoader) : BaseImageAdapter<ProfileItemBean, DataAdapter.BaseViewHolder<ProfileItemBean>>(imageLoader) {

        /**
         * Alphas set by PickerViewHolder.setEnabledState: fully opaque when enabled, half
         * transparent when disabled.
         */
        private val enabledAlpha = 1.0f

        private val disabledAlpha = 0.5f

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        /**
         * A viewType that matches no known ItemType gets an empty plain View and a debug log, so
         * an unknown row takes up no content.
         */
        fun createItemViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<ProfileItemBean> {
            val inflater = LayoutInflater.from(parent.context)
            if (viewType == DataAdapter.ItemType.ITEM_TYPE_INPUT.ordinal) {
                val itemView = inflater.inflate(R.layout.item_profile_input, parent, false)
                return InputViewHolder(itemView)
            } else if (viewType == DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal) {
                val itemView = inflater.inflate(R.layout.item_profile_picker, parent, false)
                return PickerViewHolder(itemView)
            } else if (viewType == DataAdapter.ItemType.ITEM_TYPE_ICON.ordinal) {
                val itemView = inflater.inflate(R.layout.item_profile_icon, parent, false)
                return IconViewHolder(itemView)
            } else if (viewType == DataAdapter.ItemType.ITEM_TYPE_CUSTOM_VIEW.ordinal) {
                val itemView = inflater.inflate(R.layout.item_profile_custom, parent, false)
                return CustomViewHolder(itemView)
            } else {
                Logger.logDebug(TAG, "[onCreateViewHolder] unknown type: $viewType")
                return EmptyViewHolder(TAG, View(parent.context))
            }
        }

        override fun getItemViewType(position: Int): Int {
            // A position with no item reports type 0.
            return getItem(position)?.viewType ?: 0
        }

        override fun getItemId(position: Int): Long {
            // The id is also the string resource id that fillMemberInfo and applyAddress branch
            // on; a missing item gives 0.
            return getItem(position)?.id ?: 0L
        }

        /**
         * Text row with an optional side button; validates when bound and again on every text edit
         * that changes the text.
         */
        inner class InputViewHolder(parentView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(parentView), Validatable, InputValue {

            private val inputLayout = parentView?.findViewById<TextInputLayout>(R.id.input_container)

            private val inputEditText = parentView?.findViewById<TextInputEditText>(R.id.input)

            private val button = parentView?.findViewById<Button>(R.id.button)

            private var textWatcher: TextWatcher? = null

            /**
             * Saved once at creation so an editable binding can restore the background after a
             * read-only binding made it transparent.
             */
            private val defaultInputBackground = inputEditText?.background

            override fun bindData(data: ProfileItemBean) {
                // The watcher from the previous binding is removed before setText, so filling in
                // the new value neither fires validation nor leaves two watchers attached.
                inputEditText?.removeTextChangedListener(textWatcher)
                textWatcher = null
                inputLayout?.hint = data.title
                inputEditText?.setText(data.value)
                inputEditText?.inputType = data.inputType
                // Read-only rows lose the underline background and are disabled below.
                if (!data.isEditable) {
                    inputEditText?.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
                } else {
                    inputEditText?.let { ViewCompat.setBackground(it, defaultInputBackground) }
                }
                inputEditText?.isEnabled = data.isEditable

                if (TextUtils.isEmpty(data.buttonText)) {
                    button?.visibility = View.GONE
                } else {
                    button?.visibility = View.VISIBLE
                    button?.text = data.buttonText
                    // The click reports this row's id, so the listener knows which row's button
                    // was pressed.
                    button?.setOnClickListener{
                        onChildClickListener?.onChildClick(it, itemId)
                    }
                }

                if (data.validationType != 0) {
                    // Validates the bound value once right away, showing any error, before the
                    // watcher takes over.
                    notifyValidated(data.validationType)
                    textWatcher = object : TextWatcher {

                        override fun afterTextChanged(editable: Editable?) {
                            // The item is looked up again by current position, so the watcher uses
                            // the validationType of whatever item this holder now shows.
                            getItem(adapterPosition)?.let {
                                // Validation runs only when the text really changed, compared with
                                // the text captured in beforeTextChanged.
                                if (editable.toString() != previousInputText) {
                                    notifyValidated(it.validationType)
                                }
                            }
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            previousInputText = inputEditText?.text.toString()
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                        private var previousInputText: String? = null
                    }
                    inputEditText?.addTextChangedListener(textWatcher)
                }
            }

            override fun onRecycled() {
                super.onRecycled()

                // The watcher goes first so clearing the text below does not trigger a validation
                // for a row that is leaving the screen.
                inputEditText?.removeTextChangedListener(textWatcher)
                textWatcher = null
                inputLayout?.hint = null
                inputEditText?.text = null
                showError(null)
            }

            override fun validate(state: Int, showError: Boolean): Boolean {
                val context = itemView.context
                // FieldValidator returns an error message, or null when the text passes the rule
                // given by state.
                val errorText = FieldValidator.validate(context, state, inputEditText?.text.toString(), null)
                val isValid = errorText == null
                if (showError) {
                    showError(errorText)
                }
                // The result is stored under this holder's adapter position, so the last
                // validation of a position wins.
                requiredCounter.update(adapterPosition, isValid)
                return isValid
            }

            /**
             * A type of 0 does nothing; otherwise the row is validated with errors shown and the
             * card listener is told a refresh happened.
             */
            private fun notifyValidated(profileItemState: Int) {
                if (profileItemState != 0) {
                    validate(profileItemState, true)
                    refreshListener?.onProfileRefreshed(this@ProfileCardView)
                }
            }

            private fun showError(errorText: String?) {
                // An empty message is treated like null: the error is cleared and the error area
                // switched off instead of showing a blank error.
                if (errorText == null || errorText.isEmpty()) {
                    inputLayout?.error = null
                    inputLayout?.isErrorEnabled = false
                } else {
                    inputLayout?.error = errorText
                }
            }

            override fun getValue(): String? {
                return inputEditText?.text?.toString()
            }

            /**
             * Input rows have no option index.
             */
            override fun getValueIndex(): Int {
                return 0
            }

            override fun applyAddress(destination: AddressBean?) {}
        }

        /**
         * Row that shows a chosen value in a disabled TextView and opens a dialog on click; the
         * dialog and the mode are rebuilt on each binding.
         */
        inner class PickerViewHolder(parentView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(parentView), Validatable, InputValue {

            private val hintView = parentView?.findViewById<TextView>(R.id.hint)

            private val valueView = parentView?.findViewById<TextView>(R.id.input)

            private val errorView = parentView?.findViewById<TextView>(R.id.error_message)

            private val bottomLine = parentView?.findViewById<View>(R.id.bottom_line)

            /**
             * Created once per holder by showDatePicker and reused; it holds the date the dialog
             * opens on and the value getValue returns.
             */
            private var calendar: Calendar? = null

            /**
             * Parses stored dates in yyyyMMdd form, created lazily on the first date binding.
             */
            private var dateFormat: SimpleDateFormat? = null

            /**
             * Built during bindData for the current mode and only shown later from onClick.
             */
            private var dialog: Dialog? = null

            /**
             * Kept from the last binding so getValue, getValueIndex and onClick act on the right
             * picker type.
             */
            private var pickerMode = ProfileItemBean.PickerMode.NONE

            /**
             * Option text read from the card's resources; index 0 stands for sex value -1, so
             * options are offset by one from stored values.
             */
            private var sexOptions = context.resources.getStringArray(R.array.sex).toList()

            init {
                // The value view only displays; clicks are handled through the holder's onClick.
                valueView?.isEnabled = false
            }

            override fun bindData(data: ProfileItemBean) {
                pickerMode = data.pickerMode
                // Re-enables a row that a previous binding disabled; the country and city pickers
                // may disable it again below.
                setEnabledState(true)
                hintView?.let {
                    showHintText(it, data)
                }
                when (data.pickerMode) {
                    ProfileItemBean.PickerMode.DATE -> showDatePicker(data)
                    ProfileItemBean.PickerMode.SEX -> showSexPicker(data)
                    ProfileItemBean.PickerMode.ADDRESS_COUNTRY -> showCountryPicker(data)
                    ProfileItemBean.PickerMode.ADDRESS_CITY -> showCityPicker(data)
                    else -> {
                    }
                }
                // Runs after the value text is set, so the first validation sees the bound value.
                notifyValidated(data.validationType)
            }

            override fun onRecycled() {
                super.onRecycled()
                hintView?.text = null
                valueView?.text = null
                showError(null)
            }

            override fun validate(state: Int, showError: Boolean): Boolean {
                val errorText =
                        if (itemView.isEnabled) {
                            val context = itemView.context
                            FieldValidator.validate(context, state, valueView?.text.toString(), null)
                        } else null
                val isValid = errorText == null
                if (showError) {
                    showError(errorText)
                }
                requiredCounter.update(adapterPosition, isValid)
                return isValid
            }

            private fun showError(errorText: String?) {
                // Error state is shown by the message view and by switching the bottom line
                // between the unfocused and error colors.
                if (errorText == null || errorText.isEmpty()) {
                    errorView?.text = null
                    errorView?.visibility = View.GONE
                    bottomLine?.setBackgroundResource(R.color.profile_input_hint_unfocused)
                } else {
                    errorView?.text = errorText
                    errorView?.visibility = View.VISIBLE
                    bottomLine?.setBackgroundResource(R.color.profile_input_error)
                }
            }

            private fun showHintText(view: TextView, data: ProfileItemBean) {
                // Required titles get a bold colored star. Example: "Name" has length 4, the text
                // becomes "Name *", and the spans cover index 5 to 6, the star alone.
                if (data.isRequired) {
                    val nativeText = data.title
                    val starIndex = nativeText.length + 1
                    val endOfStar = starIndex + 1
                    val color = ContextCompat.getColor(view.context, R.color.must_fill_star)
                    val spannable = SpannableString("$nativeText *")
                    spannable.setSpan(ForegroundColorSpan(color), starIndex, endOfStar, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(StyleSpan(Typeface.BOLD), starIndex, endOfStar, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view.text = spannable
                } else {
                    view.text = data.title
                }
            }

            override fun getValueIndex(): Int {
                if (pickerMode == ProfileItemBean.PickerMode.SEX) {
                    // Only sex pickers map their text back to an option index; every other mode
                    // returns 0.
                    return findSexIndex(valueView?.text.toString())
                }
                return 0
            }

            override fun getValue(): String? {
                if (pickerMode == ProfileItemBean.PickerMode.DATE) {
                    // An empty value view means no date has been shown or picked, so null is
                    // returned.
                    if (TextUtils.isEmpty(valueView?.text)) return null
                    getItem(adapterPosition)?.let {
                        // calendar was created by showDatePicker during the DATE binding, so it is
                        // set whenever this mode is DATE.
                        val cal = calendar!!
                        // Calendar months start at 0, hence the +1 before formatting.
                        return TextFormatter.formatDateValue(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH])
                    }
                }
                return null
            }

            override fun applyAddress(destination: AddressBean?) {
                // A null destination leaves nothing to fill, and the branch taken depends on this
                // row's item id.
                destination?.let {
                    val item = getItem(adapterPosition) ?: return
                    when (item.id.toInt()) {
                        R.string.member_mailing_address -> {
                            val text = valueView?.text
                            if (text == null || text.isEmpty()) {
                                // With no country shown, country id 1 is used, the same default
                                // showCountryPicker falls back to.
                                destination.countryId = 1
                            } else {
                                addressItemBean?.countries?.let { countries ->
                                    val count = countries.size
                                    for (index in 0..(count - 1)) {
                                        // The shown name is matched against the model's countries;
                                        // with no match, countryId is left as it was.
                                        if (text == countries[index].name) {
                                            destination.countryId = countries[index].id
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        R.string.member_district_hall -> {
                            // Copies city, zip code and area from the item's own address, which
                            // the city picker's listener keeps up to date.
                            item.address?.let {
                                destination.city = it.city
                                destination.zipCode = it.zipCode
                                destination.cityArea = it.cityArea
                            }
                        }
                        R.string.member_complete_address -> {
                            destination.detail = valueView?.text.toString()
                        }
                    }
                }
            }

            /**
             * A type of 0 does nothing; otherwise the row is validated with errors shown and the
             * card listener is told.
             */
            private fun notifyValidated(profileItemState: Int) {
                if (profileItemState != 0) {
                    validate(profileItemState, true)
                    refreshListener?.onProfileRefreshed(this@ProfileCardView)
                }
            }

            private fun showDatePicker(data: ProfileItemBean) {
                if (calendar == null) {
                    calendar = Calendar.getInstance()
                }
                val cal = calendar!!
                if (dateFormat == null) {
                    dateFormat = SimpleDateFormat("yyyyMMdd", LocaleSettings.DEFAULT_LOCALE)
                }

                var initialDate: String? = null
                if (!TextUtils.isEmpty(data.value)) {
                    try {
                        cal.time = dateFormat?.parse(data.value)
                        initialDate = TextFormatter.formatDate(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH])
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
                // A null initialDate clears the text, so an empty or unreadable value shows
                // nothing.
                valueView?.text = initialDate

                // The picked date is written into the shared calendar so getValue and the next
                // dialog opening use it, and the row is revalidated.
                val datePickerListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    cal[year, monthOfYear] = dayOfMonth
                    val dateText = TextFormatter.formatDate(year, monthOfYear + 1, dayOfMonth)
                    valueView?.text = dateText
                    notifyValidated(data.validationType)
                }
                val context = itemView.context
                // Exactly API 24 gets DatePickerAlertDialog. showPickerDialog casts the dialog using
                // the same check, so the two checks must stay in step.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    dialog = DatePickerAlertDialog(
                            context,
                            R.style.EtDialogTheme,
                            datePickerListener,
                            cal[Calendar.YEAR],
                            cal[Calendar.MONTH],
                            cal[Calendar.DAY_OF_MONTH]
                    )
                } else {
                    dialog = DatePickerDialog(
                            context,
                            R.style.EtDatePickerDialogTheme,
                            datePickerListener,
                            cal[Calendar.YEAR],
                            cal[Calendar.MONTH],
                            cal[Calendar.DAY_OF_MONTH]
                    )
                }
            }

            private fun showSexPicker(data: ProfileItemBean) {
                // Stored sex values are offset by one into sexOptions; -1 shows the first option.
                val text = getSexText(data.sex)
                valueView?.text = text

                val initialPrimary = 0
                val maxOption = sexOptions.size - 1
                // The dialog opens on the option for the stored value, e.g. sex 0 opens on option
                // 1.
                val currentOption = data.sex + 1
                val sexPicker = DoubleNumberPickerDialog(itemView.context,
                        DoubleNumberPickerDialog.PickerRange(
                                initialPrimary,
                                maxOption,
                                currentOption,
                                sexOptions
                        ))
                sexPicker.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                    override fun onValuesChanged(primary: Int, secondary: Int) {
                        // The picked option's text is what getValueIndex later maps back to a
                        // stored value.
                        valueView?.text = sexOptions[primary]
                        notifyValidated(data.validationType)
                    }
                })
                dialog = sexPicker
            }

            private fun onSexClick(view: View) {
                // Shows the dialog built by showSexPicker in the last binding.
                dialog?.show()
            }

            private fun getSexText(index: Int): String {
                val i = index + 1
                // Example: index 1 reads sexOptions[2]; when that is past the end, the first
                // option is returned and a debug line is logged.
                if (i < 0 || i >= sexOptions.size) {
                    Logger.logDebug(TAG, "[getSexText] IndexOutOfBound: Invalid index ", index, " + 1, size is ", sexOptions.size)
                    return sexOptions[0]
                }
                return sexOptions[i]
            }

            /**
             * Reverse of getSexText: the option at position 2 returns 1. Text that matches no
             * option returns 0.
             */
            private fun findSexIndex(sexText: String): Int {
                val count = sexOptions.size
                for (index in 0..(count - 1)) {
                    if (sexOptions[index] == sexText) {
                        return index - 1
                    }
                }
                return 0
            }

            private fun showPickerDialog(view: View) {
                // The cast follows the same SDK check showDatePicker used to build the dialog.
                val datePicker =
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            (dialog as DatePickerAlertDialog).picker
                        } else {
                            (dialog as DatePickerDialog).datePicker
                        }
                val currentTime = Date().time
                val oneYearInMs = DateUtils.YEAR_IN_MILLIS
                datePicker.maxDate = oneYearInMs + currentTime
                datePicker.maxDate = currentTime
                dialog?.show()
            }

            private fun showCountryPicker(data: ProfileItemBean) {
                // Without an address model or with no countries the row is disabled, and no new
                // dialog is built in this binding.
                val model = addressItemBean
                if (model == null) {
                    setEnabledState(false)
                    return
                }
                val countries = model.countries
                if (countries.isEmpty()) {
                    setEnabledState(false)
                    return
                }
                setEnabledState(true)

                // A row with no address falls back to country id 1.
                val countryId = data.address?.countryId ?: 1

                val countryNames = model.countryName
                val countryIndex = model.findCountryIndex(countryId)
                // An index outside the names list leaves the value empty.
                if (countryIndex >= 0 && countryIndex < countryNames.size) {
                    valueView?.text = countryNames[countryIndex]
                } else {
                    valueView?.text = null
                }

                val firstCountryIndex = 0
                val countryPicker = DoubleNumberPickerDialog(itemView.context,
                        DoubleNumberPickerDialog.PickerRange(
                                firstCountryIndex,
                                countryNames.size - 1,
                                countryIndex,
                                countryNames
                        ))
                countryPicker.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                    override fun onValuesChanged(primary: Int, secondary: Int) {
                        // The text comes from the countries list at the picked index, and the id
                        // is written back into the row's address for later saves.
                        valueView?.text = countries[primary].name
                        data.address?.countryId = model.findCountryId(primary)
                        notifyValidated(data.validationType)
                        // Only the country picker reports onProfileUpdated, besides the refresh
                        // from validation.
                        refreshListener?.onProfileUpdated(this@ProfileCardView)
                    }
                })
                dialog = countryPicker
            }

            private fun showCityPicker(data: ProfileItemBean) {
                var cityName: String? = null
                var cityAreaName: String? = null
                var displayAddress: String? = null
                // The current address is shown before the model checks, so a disabled row still
                // displays it.
                if (data.address != null) {
                    cityName = data.address?.city
                    cityAreaName = data.address?.cityArea
                    displayAddress =
                            TextFormatter.formatAddress(
                                    data.address?.zipCode,
                                    cityName,
                                    data.address?.cityArea
                            )
                }
                valueView?.text = displayAddress

                val model = addressItemBean
                if (model == null) {
                    setEnabledState(false)
                    return
                }
                val cities = model.cities
                if (cities.isEmpty()) {
                    setEnabledState(false)
                    return
                }
                setEnabledState(true)

                val cityNames = model.cityNames
                val firstCityIndex = 0
                // The dialog opens on the stored city, with the model's findCityIndex given 0 as
                // its fallback.
                val defaultCityIndex = model.findCityIndex(cityName, firstCityIndex)
                val cityPicker = DoubleNumberPickerDialog(itemView.context,
                        DoubleNumberPickerDialog.PickerRange(
                                firstCityIndex,
                                cityNames.size - 1,
                                defaultCityIndex,
                                cityNames
                        ),
                        DoubleNumberPickerDialog.PickerRange(
                                firstCityIndex,
                                cities[defaultCityIndex].cityAreaNames.size - 1,
                                cities[defaultCityIndex].findCityAreaIndex(cityAreaName, 0),
                                cities[defaultCityIndex].cityAreaNames
                        ))
                cityPicker.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                    override fun onValuesChanged(primary: Int, secondary: Int) {
                        // The picked city and area are written into the row's address, which
                        // applyAddress copies for the district row.
                        val city = cities[primary]
                        val areaItem = city.cityAreas[secondary]
                        val address = TextFormatter.formatAddress(
                                areaItem.zipCode,
                                city.name,
                                areaItem.name)
                        valueView?.text = address
                        data.address?.city = city.name
                        data.address?.zipCode = areaItem.zipCode
                        data.address?.cityArea = areaItem.name
                        notifyValidated(data.validationType)
                    }

                    override fun onScrollStateChanged(ignored0: Int, primaryIndex: Int, ignored1: Int, secondaryIndex: Int) {
                        // Refreshes the area choices once the city picker settles.
                        if (secondaryIndex == 0) {
                            // The area column is rebuilt only for the state value 0 and only while
                            // the area index is 0.
                            if (ignored0 == 0) {
                                val secondaryPicker = cityPicker.getPicker(1)
                                if (secondaryPicker != null) {
                                    val cityAreas = cities[primaryIndex].cityAreaNames
                                    // Labels are cleared before the range changes and set again
                                    // after, so NumberPicker never holds a label array that does
                                    // not fit its range.
                                    secondaryPicker.displayedValues = null
                                    val newMaxValue = cityAreas.size - 1
                                    if (secondaryPicker.maxValue != newMaxValue) {
                                        secondaryPicker.maxValue = newMaxValue
                                    }
                                    secondaryPicker.displayedValues = cityAreas.toTypedArray()
                                }
                            }
                        }
                    }
                })
                dialog = cityPicker
            }

            private fun onCountryClick(view: View) {
                // Shows the dialog built by showCountryPicker in the last binding.
                dialog?.show()
            }

            private fun onCityClick(view: View) {
                // Shows the dialog built by showCityPicker in the last binding.
                dialog?.show()
            }

            override fun onClick(view: View) {
                // Opens the dialog for the current mode, then always reports the click with this
                // row's id, also when no mode matched.
                when (pickerMode) {
                    ProfileItemBean.PickerMode.DATE -> showPickerDialog(view)
                    ProfileItemBean.PickerMode.SEX -> onSexClick(view)
                    ProfileItemBean.PickerMode.ADDRESS_COUNTRY -> onCountryClick(view)
                    ProfileItemBean.PickerMode.ADDRESS_CITY -> onCityClick(view)
                    else -> { }
                }
                onChildClickListener?.onChildClick(view, itemId)
            }

            /**
             * Disabling also dims the whole row to the adapter's disabled alpha.
             */
            private fun setEnabledState(enabled: Boolean) {
                itemView.isEnabled = enabled
                itemView.alpha = if (enabled) enabledAlpha else disabledAlpha
            }
        }

        /**
         * Row with an icon, a title, a subtitle and an action button that reports this row's id to
         * the child click listener.
         */
        inner class IconViewHolder(parentView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(parentView) {

            private val iconView = parentView?.findViewById<ImageView>(R.id.icon)

            private val titleView = parentView?.findViewById<TextView>(R.id.title)

            private val subtitleView = parentView?.findViewById<TextView>(R.id.subtitle)

            private val actionButton = parentView?.findViewById<Button>(R.id.button)

            override fun bindData(data: ProfileItemBean) {
                // An icon id of 0 leaves the image untouched; onRecycled clears it, so a reused
                // row shows no leftover icon.
                if (data.iconResId != 0) {
                    iconView?.setImageResource(data.iconResId)
                }
                titleView?.text = data.title
                subtitleView?.text = data.subtitle
                actionButton?.text = data.buttonText
                actionButton?.setOnClickListener {
                    onChildClickListener?.onChildClick(it, itemId)
                }
            }

            /**
             * Clears every view so a reused holder starts empty before its next binding.
             */
            override fun onRecycled() {
                super.onRecycled()
                iconView?.setImageDrawable(null)
                titleView?.text = null
                subtitleView?.text = null
                actionButton?.text = null
            }
        }

        /**
         * Row with a title and a clickable action text that reports this row's id.
         */
        inner class CustomViewHolder(parentView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(parentView) {

            private val titleView = parentView?.findViewById<TextView>(R.id.title)

            private val actionView = parentView?.findViewById<TextView>(R.id.button)

            override fun bindData(data: ProfileItemBean) {
                titleView?.text = data.title
                actionView?.text = data.buttonText
                actionView?.setOnClickListener {
                    onChildClickListener?.onChildClick(it, itemId)
                }
            }

            override fun onRecycled() {
                super.onRecycled()
                titleView?.text = null
                actionView?.text = null
            }
        }
    }

    /**
     * Receives clicks from picker rows, input buttons, icon buttons and custom actions; id is the
     * row's item id.
     */
    interface ChildClickListener {

        fun onChildClick(view: View, id: Long)
    }

    /**
     * Callbacks from the card to its host about validation and data changes.
     */
    interface RefreshListener {

        /**
         * Called by validateAll with the first invalid row's view when showErrorFirst is set.
         */
        fun onErrorFocus(errorView: View)

        /**
         * Called after a country is picked and written into the row's address.
         */
        fun onProfileUpdated(cardView: ProfileCardView)

        /**
         * Called each time a row with a validationType revalidates through notifyValidated.
         */
        fun onProfileRefreshed(cardView: ProfileCardView)
    }
}
