/*
 * Shows one titled profile card: a header label, a divider, a RecyclerView of profile rows and a
 * closing divider. The card stays hidden until setItems supplies rows. ProfileAdapter picks an
 * input, picker or custom holder from each bean's itemType. Picker rows build their date, sex,
 * country or city dialog at bind time and only show it on click. Country and city pickers read the
 * shared addressItemBean, so setAddressItemBean rebinds every row. To save, the host calls
 * fillProfileInfo, which walks the bound holders and copies their edited values into a
 * MemberXInfoBean, matching rows by item ids that are compared with string resource ids.
 */
package net.lantetix.phone.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberXAddressBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.ProfileItemBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.adapter.viewholder.EmptyViewHolder
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

/**
 * All three constructors build the same layout; only the super call differs.
 */
class ProfileItemView : LinearLayout {
    private val cardNameView: TextView
    private val recyclerView: RecyclerView
    /**
     * Created in the init block with an ImageLoader bound to this view. Its inner holders read
     * this view's listeners and addressItemBean directly.
     */
    private val adapter: ProfileAdapter


    /**
     * Notified by the country picker each time a country is chosen; it may stay null.
     */
    private var refreshListener: ProfileItemView.OnRefreshListener? = null
    /**
     * Country and city lists for the address pickers. While this is null, those pickers are
     * disabled and drawn half transparent.
     */
    private var addressItemBean: AddressItemBean? = null
    /**
     * Internal rather than private so ViewClickListener can read it. Picker clicks, action buttons
     * and action text rows all report through it.
     */
    internal var childClickListener: ProfileItemView.OnChildClickListener? = null

    /**
     * Receives the clicked view and the row's item id. For action text rows, the id is the Int
     * passed to addActionText, widened to Long.
     */
    interface OnChildClickListener {
        fun onChildClick(v: View, itemId: Long)
    }

    /**
     * Called with this whole card after a country is picked.
     */
    interface OnRefreshListener {
        fun onRefresh(v: ProfileItemView)
    }

    /**
     * Kotlin runs this block after the super call and before each secondary constructor body, so
     * the three views exist by the time the constructors configure them.
     */
    init {
        this.cardNameView = TextView(context)
        this.recyclerView = RecyclerView(context)
        this.adapter = this.ProfileAdapter(ImageLoader.forView(this))
    }

    /**
     * Starts GONE so the empty card takes no space until setItems makes it visible. Children are
     * added as header, divider, list, divider, so rows added later by addActionText land below the
     * closing divider.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.orientation = VERTICAL
        this.visibility = View.GONE
        val marginX2 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x2)
        val marginX5 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x5)

        cardNameView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        cardNameView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_font_text_s))
        cardNameView.setTextColor(ContextCompat.getColor(cardNameView.context, R.color.common_gr1))
        cardNameView.setBackgroundColor(ContextCompat.getColor(cardNameView.context, R.color.common_background))
        cardNameView.setPadding(marginX5, marginX2, 0, marginX2)
        addView(cardNameView)
        addView(dividerView)

        // The list measures with WRAP_CONTENT inside the card, and nested scrolling is turned off
        // so it does not take part in nested scrolling with an enclosing scroll parent.
        recyclerView.isNestedScrollingEnabled = false
        // With no item animator, the full rebinds from setAddressItemBean and swapData redraw
        // without change animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val spacingDecoration = SpacingDecoration()
        // The edge margin is the same x5 margin used for the header's left padding. Spacing and
        // divider colour come from resources.
        spacingDecoration.setEdgeMargins(marginX5.toFloat(), 0f)
        spacingDecoration.setSpacing(recyclerView.context.resources.getDimensionPixelSize(R.dimen.list_item_spacing).toFloat())
        spacingDecoration.setDivider(ContextCompat.getColor(recyclerView.context, R.color.item_divider))
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.common_w1))
        // Stable ids come from getItemId, which returns each bean's id, so two rows with the same
        // id are treated as the same item.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        addView(recyclerView)
        addView(dividerView)
    }


    /**
     * Same layout as the two-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.orientation = VERTICAL
        this.visibility = View.GONE
        val marginX2 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x2)
        val marginX5 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x5)

        cardNameView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        cardNameView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_font_text_s))
        cardNameView.setTextColor(ContextCompat.getColor(cardNameView.context, R.color.common_gr1))
        cardNameView.setBackgroundColor(ContextCompat.getColor(cardNameView.context, R.color.common_background))
        cardNameView.setPadding(marginX5, marginX2, 0, marginX2)
        addView(cardNameView)
        addView(dividerView)

        recyclerView.isNestedScrollingEnabled = false
        recyclerView.itemAnimator = null
        recyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setEdgeMargins(marginX5.toFloat(), 0f)
        spacingDecoration.setSpacing(recyclerView.context.resources.getDimensionPixelSize(R.dimen.list_item_spacing).toFloat())
        spacingDecoration.setDivider(ContextCompat.getColor(recyclerView.context, R.color.item_divider))
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.common_w1))
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        addView(recyclerView)
        addView(dividerView)
    }

    /**
     * Same layout as the two-argument constructor.
     */
    constructor(context: Context) : super(context) {
        this.orientation = VERTICAL
        this.visibility = View.GONE
        val marginX2 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x2)
        val marginX5 = context.resources.getDimensionPixelSize(R.dimen.basic_margin_x5)

        cardNameView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        cardNameView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        cardNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_font_text_s))
        cardNameView.setTextColor(ContextCompat.getColor(cardNameView.context, R.color.common_gr1))
        cardNameView.setBackgroundColor(ContextCompat.getColor(cardNameView.context, R.color.common_background))
        cardNameView.setPadding(marginX5, marginX2, 0, marginX2)
        addView(cardNameView)
        addView(dividerView)

        recyclerView.isNestedScrollingEnabled = false
        recyclerView.itemAnimator = null
        recyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setEdgeMargins(marginX5.toFloat(), 0f)
        spacingDecoration.setSpacing(recyclerView.context.resources.getDimensionPixelSize(R.dimen.list_item_spacing).toFloat())
        spacingDecoration.setDivider(ContextCompat.getColor(recyclerView.context, R.color.item_divider))
        recyclerView.addItemDecoration(spacingDecoration)
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.context, R.color.common_w1))
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter
        addView(recyclerView)
        addView(dividerView)
    }

    // Adds a right-aligned clickable text row that reports the given item id to the child click listener.
    fun addActionText(text: CharSequence, itemId: Int) {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.END
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val textView = TextView(context)
        textView.text = text
        textView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val marginX2 = textView.context.resources.getDimensionPixelSize(R.dimen.basic_margin_x2)
        val marginX4 = textView.context.resources.getDimensionPixelSize(R.dimen.basic_margin_x4)
        // The padding is x2 on top, x4 on the right and x5 below. There is none on the left
        // because the row is right aligned.
        textView.setPadding(0, marginX2, marginX4,
                textView.context.resources.getDimensionPixelSize(R.dimen.basic_margin_x5))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.common_font_text_s))
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.common_bl2))
        textView.setBackgroundColor(ContextCompat.getColor(textView.context, R.color.common_background))
        // The listener reports this text view itself rather than the view passed to onClick.
        textView.setOnClickListener(ViewClickListener(textView, this, text, itemId))
        layout.addView(textView)
        addView(layout)
    }

    /**
     * Builds a new view on each read, so every addView(dividerView) call adds its own divider. The
     * TextView serves only as a strip of list_item_spacing height in the divider colour.
     */
    private val dividerView: View
        get() {
            val view = TextView(context)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, view.context.resources.getDimensionPixelSize(R.dimen.list_item_spacing))
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.item_divider))
            return view
        }

    fun setCardName(name: CharSequence?) {
        this.cardNameView.text = name
    }

    /**
     * Makes the card visible even when items is null, then hands the list to the adapter.
     */
    fun setItems(items: List<ProfileItemBean>?) {
        this.visibility = View.VISIBLE
        prepareItems(items)
        adapter.swapData(items)
    }

    /**
     * Rebinds all rows so the country and city pickers rebuild their dialogs from the new lists
     * and become enabled again.
     */
    fun setAddressItemBean(bean: AddressItemBean) {
        this.addressItemBean = bean
        adapter.notifyDataSetChanged()
    }

    fun setOnChildClickListener(listener: ProfileItemView.OnChildClickListener) {
        this.childClickListener = listener
    }

    fun setRefreshListener(listener: ProfileItemView.OnRefreshListener) {
        this.refreshListener = listener
    }

    /**
     * Copies edited values into profileInfoBean. Only holders the RecyclerView returns for a
     * position are read, and positions without one are skipped. Non-editable items are left
     * untouched even if their holder implements EditableItem.
     */
    fun fillProfileInfo(profileInfoBean: MemberXInfoBean) {
        val items = adapter.items
        val size = items?.size ?: 0
        var i = 0
        while (i <= size) {
            val viewHolder = this.recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is ProfileItemView.EditableItem) {
                val info = adapter.items!![i]
                if (info.isEditable) {
                    // Switches on the holder's stable id, which is the bean id, compared here with
                    // string resource ids. Rows with any other id are ignored.
                    when (viewHolder.itemId.toInt()) {
                        R.string.member_sex -> {
                            val sexIndex = viewHolder.sexIndex
                            val sexCodes = UserDialogs.SexPickerDialog.sexCodes
                            // sexIndex comes from the displayed text. An index outside sexCodes
                            // leaves sex unchanged, and a null code is stored as an empty string.
                            if (sexIndex >= 0 && sexIndex < sexCodes.size) {
                                profileInfoBean.sex = sexCodes[sexIndex] ?: ""
                            }
                        }
                        // Only the picker holder fills the date; it writes year, month and day as
                        // strings.
                        R.string.member_birthday -> viewHolder.fillInfo(profileInfoBean)
                        R.string.member_real_name -> profileInfoBean.name = viewHolder.value ?: ""
                        R.string.member_profile_nickname -> profileInfoBean.nickname = viewHolder.value ?: ""
                        R.string.member_profile_email -> profileInfoBean.email = viewHolder.value ?: ""
                        // Skipped when the bean has no address object, so the typed address is not
                        // stored in that case.
                        R.string.member_complete_address -> {
                            val address = profileInfoBean.address
                            if (address != null) address.address = viewHolder.value ?: ""
                        }
                        // Both address rows go through the picker holder's fillAddress, which
                        // checks the item's own id and ignores a null address.
                        R.string.member_district_hall -> viewHolder.fillAddress(profileInfoBean.address)
                        R.string.member_mailing_address -> viewHolder.fillAddress(profileInfoBean.address)
                    }
                }
            }
            i++
        }
    }

    // Only reads item state; the results are not used.
    private fun prepareItems(items: List<ProfileItemBean>?) {
        if (items == null) {
            return
        }
        for (item in items) {
            item.inputValidType
            if (item.isEditable && item.itemType != DataAdapter.ItemType.ITEM_TYPE_INPUT.ordinal) {
                item.itemType == DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal
            }
        }
    }

    /**
     * Implemented by the picker and input holders so fillProfileInfo can read any editable row.
     * Each returns a neutral result for data it does not hold: a null value, index 0 or an empty
     * fill.
     */
    interface EditableItem {
        val value: String?
        val sexIndex: Int

        fun fillInfo(profileInfoBean: MemberXInfoBean)

        fun fillAddress(addressBean: MemberXAddressBean?)
    }

    /**
     * An inner class, so its holders can reach the outer view's listeners and addressItemBean.
     */
    inner class ProfileAdapter(imageLoader: ImageLoader) : BaseImageAdapter<ProfileItemBean, DataAdapter.BaseViewHolder<ProfileItemBean>>(imageLoader) {
        private val logTag = ProfileAdapter::class.java.simpleName
        /**
         * Row opacity used by setItemEnabled: fully opaque when enabled, half transparent when a
         * picker has no data.
         */
        private val enabledAlpha = 1.0f
        private val disabledAlpha = 0.5f

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createProfileViewHolder(parent, viewType)
        }

        /**
         * Maps each ItemType ordinal to a layout and holder. Any other view type is logged and
         * gets an EmptyViewHolder around a blank View.
         */
        fun createProfileViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<ProfileItemBean> {
            val inflater = LayoutInflater.from(parent.context)
            when {
                viewType == DataAdapter.ItemType.ITEM_TYPE_INPUT.ordinal -> {
                    val itemView = inflater.inflate(R.layout.item_profile_input, parent, false)
                    return this.InputViewHolder(itemView)
                }
                viewType == DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal -> {
                    val itemView = inflater.inflate(R.layout.item_profile_picker, parent, false)
                    return this.PickerViewHolder(itemView)
                }
                viewType == DataAdapter.ItemType.ITEM_TYPE_CUSTOM_VIEW.ordinal -> {
                    val itemView = inflater.inflate(R.layout.item_profile_custom, parent, false)
                    return this.CustomViewHolder(itemView)
                }
                else -> {
                    Logger.logWarn(logTag, "[onCreateViewHolder] unknown type: $viewType")
                    return EmptyViewHolder<ProfileItemBean>(logTag, View(parent.context))
                }
            }
        }


        /**
         * Uses the bean's itemType as the view type, or 0 when getItem gives null for the
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            val data = getItem(position)
            return data?.itemType ?: 0
        }

        /**
         * Backs setHasStableIds and supplies the itemId that holders report to listeners and that
         * fillProfileInfo switches on.
         */
        override fun getItemId(position: Int): Long {
            val data = getItem(position)
            return data?.id ?: 0L
        }

        /**
         * Shows a read-only value with a dialog built at bind time; onClick only shows that
         * ready-made dialog.
         */
        inner class PickerViewHolder(itemView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(itemView), EditableItem {
            private val titleView: TextView? = itemView?.findViewById(R.id.title_text)

            private val valueView: TextView? = itemView?.findViewById(R.id.input)

            /**
             * Working address edited by the city picker and read by fillAddress. It is set from
             * the bean's addressBean on each bind and cleared on recycle.
             */
            private var selectedAddress: MemberXAddressBean? = null
            /**
             * Created by the first date bind and kept across later binds of this holder.
             */
            private var calendar: Calendar? = null
            private var editMode = ProfileItemBean.EditMode.NONE
            /**
             * Used only to convert between sex index and text. The dialog itself comes from a
             * separate instance in showSexPicker.
             */
            private val sexPicker = UserDialogs.SexPickerDialog()
            /**
             * Holds the dialog from the latest bind that built one. onClick shows it only for the
             * four picker modes.
             */
            private var dialog: Dialog? = null
            private var dateFormat: SimpleDateFormat? = null

            override val value: String?
                get() = null

            init {

                // The value field is display only; changes arrive through the dialogs' listeners.
                valueView?.isEnabled = false
            }

            /**
             * Records editMode for onClick and sexIndex, then fills the value and builds the
             * matching dialog. Other modes only set the title.
             */
            override fun bindData(data: ProfileItemBean) {
                this.selectedAddress = data.addressBean?.copy()
                this.editMode = data.editMode
                this.titleView?.text = data.title
                when (data.editMode) {
                    ProfileItemBean.EditMode.DATE -> this.showDatePicker(data)
                    ProfileItemBean.EditMode.SEX -> this.showSexPicker(data)
                    ProfileItemBean.EditMode.ADDRESS_COUNTRY -> this.showCountryPicker(data)
                    ProfileItemBean.EditMode.ADDRESS_CITY -> this.showCityPicker(data)
                    else -> {
                    }
                }
            }

            /**
             * Drops the working address so a reused holder starts without the previous row's
             * address.
             */
            override fun onRecycled() {
                super.onRecycled()
                this.titleView?.text = null
                this.valueView?.text = null
                this.selectedAddress = null
            }

            /**
             * Returns 0 outside SEX mode. In SEX mode the shown text is mapped back through
             * sexPicker.findIndex, and fillProfileInfo range-checks the result.
             */
            override val sexIndex: Int
                get() {
                    var index = 0
                    if (editMode == ProfileItemBean.EditMode.SEX) {
                        val sex = valueView?.text.toString()
                        index = sexPicker.findIndex(sex)
                    }
                    return index
                }

            /**
             * Writes this row's part of the address according to the bound item's id; rows with
             * other ids change nothing.
             */
            override fun fillAddress(addressBean: MemberXAddressBean?) {
                if (addressBean == null) {
                    return
                }
                val data = getItem(adapterPosition) ?: return
                when (data.id.toInt()) {
                    R.string.member_mailing_address -> {

                        // An empty country name writes country 1 and leaves the other fields
                        // alone. Otherwise the name is matched against the country list. On a
                        // match with id 1, city, zip code, district and address are copied from
                        // selectedAddress. On a match with any other id, such as 3, all four are
                        // set to empty strings. With no match, nothing changes.
                        val countryName = valueView?.text
                        if (countryName == null || countryName.isEmpty()) {
                            addressBean.country = 1
                        } else {
                            val countries = addressItemBean?.countries ?: return

                            for (i in countries.indices) {
                                if (countryName == countries[i].name) {
                                    addressBean.country = countries[i].id
                                    val selectedAddress = if (addressBean.country == 1) this.selectedAddress else null
                                    addressBean.city = selectedAddress?.city ?: ""
                                    addressBean.zipCode = selectedAddress?.zipCode ?: ""
                                    addressBean.district = selectedAddress?.district ?: ""
                                    addressBean.address = selectedAddress?.address ?: ""
                                    break
                                }
                            }
                        }
                    }
                    R.string.member_district_hall -> {

                        // Copies the city picker's last choice; without a working address nothing
                        // changes.
                        val address = this.selectedAddress
                        if (address != null) {
                            addressBean.city = address.city
                            addressBean.zipCode = address.zipCode
                            addressBean.district = address.district
                        }
                    }
                    R.string.member_complete_address -> addressBean.address = valueView?.text.toString()
                }
            }

            /**
             * Does nothing until a date picker has been bound, since the calendar is created
             * there, or while no date is shown. Calendar.MONTH is zero based, so May gives 4 and
             * is stored as "5".
             */
            override fun fillInfo(profileInfoBean: MemberXInfoBean) {
                getItem(adapterPosition) ?: return
                if (TextUtils.isEmpty(valueView?.text)) return
                val calendar = this.calendar ?: return
                profileInfoBean.year = calendar.get(Calendar.YEAR).toString()
                profileInfoBean.month = (calendar.get(Calendar.MONTH) + 1).toString()
                profileInfoBean.day = calendar.get(Calendar.DAY_OF_MONTH).toString()
            }

            /**
             * Lazily creates the calendar and a yyyy-MM-dd parser, then shows strValue reformatted
             * through CommonUtils.formatDate. For example, "1990-05-17" sets the calendar and
             * displays formatDate(1990, 5, 17). An empty or unparsable strValue leaves the field
             * empty, which makes fillInfo skip the row, while the calendar keeps its earlier time.
             */
            private fun showDatePicker(data: ProfileItemBean) {
                if (calendar == null) {
                    calendar = Calendar.getInstance()
                }
                calendar as Calendar
                if (dateFormat == null) {
                    dateFormat = SimpleDateFormat("yyyy-MM-dd", DateTimeHelper.LOCALE_TAIWAN)
                }
                var date: String? = null
                if (!TextUtils.isEmpty(data.strValue)) {
                    try {
                        (calendar as Calendar).time = dateFormat?.parse(data.strValue)
                        date = CommonUtils.formatDate(calendar!!.get(Calendar.YEAR), calendar!!.get(Calendar.MONTH) + 1, calendar!!.get(Calendar.DAY_OF_MONTH))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                }
                valueView?.text = date
                // The dialog receives this holder's calendar object. The select listener itself
                // only rewrites the displayed text.
                val dialogBuilder = UserDialogs.DatePickerBuilder()
                        .setCalendar(calendar as Calendar)
                        .setListener(object : UserDialogs.DatePickerBuilder.DateSelectListener {
                            override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int, selectedDate: String) {
                                valueView?.text = CommonUtils.formatDate(year, month, dayOfMonth)
                            }
                        })
                dialog = dialogBuilder.build(itemView.context)
            }

            /**
             * intValue serves both as the index for the shown text and as the dialog's preselected
             * index. The listener only updates the text, which sexIndex later maps back to an
             * index.
             */
            private fun showSexPicker(data: ProfileItemBean) {
                val index = data.intValue
                valueView?.text = sexPicker.getSexText(index)
                val builder = UserDialogs.SexPickerDialog()
                        .setSelectedIndex(index)
                        .setListener(object : UserDialogs.SexPickerDialog.SexSelectListener {
                            override fun onSexSelected(sexCode: String, sexText: String) {
                                valueView?.text = sexText
                            }
                        })
                dialog = builder.build(itemView.context)
            }

            /**
             * Disables the row when there is no address data or the country list is empty.
             * Otherwise the current country id is looked up for the initial text and index, using
             * 1 when the bean has no address. An index outside countryNames clears the text.
             */
            private fun showCountryPicker(data: ProfileItemBean) {

                val addressItemBean = addressItemBean
                if (addressItemBean == null) {
                    setItemEnabled(false)
                    return
                }
                val countries = addressItemBean.countries
                if (countries.isEmpty()) {
                    setItemEnabled(false)
                    return
                }
                setItemEnabled(true)

                val addressBean = data.addressBean
                val currentCountry = addressBean?.country ?: 1

                val countryNames = addressItemBean.countryName
                val currentIndex = addressItemBean.findCountryIndex(currentCountry)
                if (currentIndex >= 0 && currentIndex < countryNames.size) {
                    valueView?.text = countryNames[currentIndex]
                } else {
                    valueView?.text = null
                }

                // A single picker spanning 0 to countryNames.size - 1. The listener indexes
                // countries with the same position, so countryNames and countries must share
                // order.
                val primaryRange = DoubleNumberPickerDialog.PickerRange(0, countryNames.size - 1, currentIndex, countryNames)
                val pickerDialog = DoubleNumberPickerDialog(itemView.context, primaryRange)
                pickerDialog.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                    // Shows the name from countries[oldVal], then notifies the refresh listener
                    // with this whole ProfileItemView.
                    override fun onValuesChanged(oldVal: Int, newVal: Int) {
                        valueView?.text = countries[oldVal].name
                        if (refreshListener != null) {
                            refreshListener!!.onRefresh(this@ProfileItemView)
                        }
                    }
                })
                dialog = pickerDialog
            }

            /**
             * The text is the zip code, city and district joined by joinNonEmpty. It falls back to
             * the member_select string when that join is empty or there is no address. The text is
             * shown even when the row is then disabled for lack of city data.
             */
            private fun showCityPicker(data: ProfileItemBean) {

                val addressBean = data.addressBean
                val currentCity = addressBean?.city
                val currentDistrict = addressBean?.district
                val zipCode = addressBean?.zipCode
                val addressString: CharSequence? = if (addressBean != null) CommonUtils.joinNonEmpty(zipCode, currentCity, currentDistrict) else null
                if (addressString == null || addressString.isEmpty()) {
                    valueView?.text = ProviderRegistry.stringRes.getString(R.string.member_select)
                } else {
                    valueView?.text = addressString
                }
                val addressItemBean = addressItemBean
                if (addressItemBean == null) {
                    setItemEnabled(false)
                    return
                }
                val cities = addressItemBean.cities
                if (cities.isEmpty()) {
                    setItemEnabled(false)
                    return
                }
                setItemEnabled(true)
                val cityNameArray = addressItemBean.cityNames
                val cityMaxValue = cityNameArray.size - 1
                // An unknown city or district falls back to index 0, so the dialog opens on the
                // first city and its first area.
                val cityValue = addressItemBean.findCityIndex(currentCity, 0)
                val cityPickerRange = DoubleNumberPickerDialog.PickerRange(0, cityMaxValue, cityValue, cityNameArray)

                val selectedCity = cities[cityValue]
                val areaValue = selectedCity.findCityAreaIndex(currentDistrict, 0)
                val areaNameArray = selectedCity.cityAreaNames
                val areaMaxValue = areaNameArray.size - 1
                val areaRange = DoubleNumberPickerDialog.PickerRange(0, areaMaxValue, areaValue, areaNameArray)

                val pickerDialog = DoubleNumberPickerDialog(itemView.context, cityPickerRange, areaRange)
                pickerDialog.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                    // Treats oldVal as the city index and newVal as the area index. It shows the
                    // joined zip code, city and area, and stores them in selectedAddress for
                    // fillAddress.
                    override fun onValuesChanged(oldVal: Int, newVal: Int) {
                        val city = cities[oldVal]
                        val area = city.cityAreas[newVal]
                        valueView?.text = CommonUtils.joinNonEmpty(area.zipCode, city.name, area.name)
                        val address = selectedAddress
                        if (address != null) {
                            address.city = city.name
                            address.zipCode = area.zipCode
                            address.district = area.name
                        }
                    }

                    override fun onScrollStateChanged(currentPickerIndex: Int, offset: Int, oldOffset: Int, scrollState: Int) {
                        // Only an idle first picker triggers a refill, and offset is used as the
                        // newly settled city index.
                        if (scrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) return
                        // Refill the area picker when the city picker stops scrolling.
                        if (currentPickerIndex == 0) {
                            val pickerView = pickerDialog.getPicker(1)
                            if (pickerView != null) {
                                val cityAreas = cities[offset].cityAreaNames
                                // displayedValues is cleared before maxValue changes, so the
                                // NumberPicker never holds a name array whose length differs from
                                // its range. For example, moving to a city with 12 areas sets
                                // maxValue to 11 and then sets 12 names.
                                pickerView.displayedValues = null
                                val areaValue = cityAreas.size - 1
                                if (pickerView.maxValue != areaValue)
                                    pickerView.maxValue = areaValue
                                val values = cityAreas.toTypedArray<String>()
                                pickerView.displayedValues = values
                            }
                        }
                    }
                })
                dialog = pickerDialog
            }

            /**
             * For the four picker modes, shows the dialog built by the last bind. In every mode,
             * including those with no dialog, it then reports the click and itemId to the child
             * listener.
             */
            override fun onClick(v: View) {
                when (editMode) {
                    ProfileItemBean.EditMode.DATE -> this.showDateDialog(v)
                    ProfileItemBean.EditMode.SEX -> this.showSexDialog(v)
                    ProfileItemBean.EditMode.ADDRESS_COUNTRY -> this.showCountryDialog(v)
                    ProfileItemBean.EditMode.ADDRESS_CITY -> this.showCityDialog(v)
                    else -> {
                    }
                }
                childClickListener?.onChildClick(v, itemId)

            }

            private fun showDateDialog(v: View) {
                this.dialog?.show()
            }

            private fun showSexDialog(v: View) {
                this.dialog?.show()
            }

            private fun showCountryDialog(v: View) {
                this.dialog?.show()
            }

            private fun showCityDialog(v: View) {
                this.dialog?.show()
            }

            /**
             * Enabled state and opacity change together, so a row without address data looks and
             * acts inactive.
             */
            private fun setItemEnabled(enabled: Boolean) {
                itemView.isEnabled = enabled
                itemView.alpha = if (enabled) enabledAlpha else disabledAlpha
            }
        }

        /**
         * A text row that keeps the unmasked value in boundText while the field may show a masked
         * form.
         */
        inner class InputViewHolder(itemView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(itemView), EditableItem {
            private val logTag = InputViewHolder::class.java.simpleName

            private val titleView: TextView? = itemView?.findViewById(R.id.primary_text)

            private val secondaryTextView: TextView? = itemView?.findViewById(R.id.secondary_text)

            private val inputView: EditText? = itemView?.findViewById(R.id.input)

            private val actionButton: Button? = itemView?.findViewById(R.id.button)

            /**
             * What value returns to fillProfileInfo; it is set by applyValue and by the text
             * watcher.
             */
            private var boundText: String? = null
            private var textWatcher: TextWatcher? = null
            /**
             * Captured at creation so an editable bind can undo the grey text and transparent
             * background that a read-only bind applied.
             */
            private val defaultTextColors = inputView?.textColors
            private val defaultBackground = inputView?.background

            override val value: String?
                get() = boundText

            override val sexIndex: Int
                get() = 0

            override fun bindData(data: ProfileItemBean) {
                // The old watcher still refers to the previous bean, so it is removed first and
                // the setText calls below run with no watcher attached.
                if (textWatcher != null) {
                    inputView?.removeTextChangedListener(textWatcher)
                }
                textWatcher = null
                titleView?.text = data.title
                val isEditable = data.isEditable
                if (!isEditable) {
                    inputView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.common_gr2))
                    inputView?.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
                } else {
                    inputView?.setTextColor(defaultTextColors)
                    inputView?.background = defaultBackground
                }
                inputView?.isEnabled = isEditable
                inputView?.inputType = data.inputType
                val editMode = data.editMode
                // A tap on the non-focusable field opens a dialog instead of the keyboard. Only
                // the email input type has such a dialog, and it asks for at least 4 characters.
                if (editMode == ProfileItemBean.EditMode.EDIT_TEXT_DIALOG) {
                    inputView?.isFocusableInTouchMode = false
                    val inputType = data.inputType
                    when (inputType) {
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> inputView?.setOnClickListener {
                            val title = ProviderRegistry.stringRes.getString(R.string.member_change_email_title)
                            showInputDialog(title, inputType, 4, "")
                        }
                        else -> Logger.logWarn(logTag, "[onBindData] Please implement your editText dialog")
                    }
                }
                // Without button text the row is a plain input. With button text, a non-empty
                // value is shown as secondary text and the button reports itemId to the child
                // listener.
                if (TextUtils.isEmpty(data.buttonText)) {
                    inputView?.visibility = View.VISIBLE
                    inputView?.setHintTextColor(ContextCompat.getColor(itemView.context, R.color.common_gr2))
                    inputView?.hint = data.hintValue
                    secondaryTextView?.visibility = View.GONE
                    actionButton?.visibility = View.GONE
                    var value = data.strValue
                    if (!TextUtils.isEmpty(value)) {
                        // applyValue runs before the watcher is attached, so boundText keeps the
                        // unmasked value rather than the masked display text.
                        applyValue(value!!, data.inputType)
                    } else {
                        inputView?.setText("")
                    }
                } else {
                    var value = data.strValue
                    if (!TextUtils.isEmpty(value)) {
                        inputView?.visibility = View.GONE
                        secondaryTextView?.visibility = View.VISIBLE
                        secondaryTextView?.text = value
                    }
                    actionButton?.visibility = View.VISIBLE
                    actionButton?.text = data.buttonText
                    actionButton?.setOnClickListener { v: View ->
                        val listener = childClickListener
                        listener?.onChildClick(v, itemId)
                    }
                }
                // After each change, boundText ends up as the current text, or as an empty string
                // when the text equals the hint value.
                val watcher = object : TextWatcher {
                    private var previousText: String? = null;
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        this.previousText = inputView?.text.toString();
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        val cur = s.toString();
                        if (cur != this.previousText) {
                            boundText = cur;
                        }
                        boundText = if (cur == data.hintValue) "" else cur;
                    }
                }
                textWatcher = watcher;
                inputView?.addTextChangedListener(watcher);
            }

            /**
             * setText(null) runs while the watcher is still attached, so boundText is reset to an
             * empty string before the watcher is removed.
             */
            override fun onRecycled() {
                super.onRecycled()
                titleView?.text = null
                secondaryTextView?.text = null
                inputView?.setText(null)
                inputView?.hint = null
                if (textWatcher != null) {
                    inputView?.removeTextChangedListener(textWatcher)
                }
                textWatcher = null
            }

            /**
             * Input rows report through value instead; date and address parts belong to picker
             * rows.
             */
            override fun fillInfo(profileInfoBean: MemberXInfoBean) {

            }

            override fun fillAddress(addressBean: MemberXAddressBean?) {

            }

            /**
             * Email and phone types show AppUtils' masked text; other types show the value
             * unchanged.
             */
            private fun applyValue(value: String, inputType: Int) {
                var maskStr = value
                when (inputType) {
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> maskStr = AppUtils.maskEmail(value)
                    InputType.TYPE_CLASS_PHONE -> maskStr = AppUtils.maskPhone(value)
                }
                inputView?.setText(maskStr)
                // Set after setText because an attached watcher stores the masked text; this line
                // overwrites it with the original value.
                boundText = value
            }

            /**
             * A confirmed entry is applied with masking. An unconfirmed one reopens the dialog
             * with the entered text so it can be corrected. Cancel does nothing.
             */
            private fun showInputDialog(title: String, validInputType: Int, dialogInputType: Int, text: String) {
                val dialog = UserDialogs.EditTextDialog()
                dialog.setHint(title)
                dialog.setMinLength(dialogInputType)
                dialog.setInitialText(text)
                dialog.setListener(object : UserDialogs.DialogEditListener {
                    override fun onCancel(dialog: DialogInterface, which: Int) {

                    }

                    override fun onConfirm(dialog: DialogInterface, which: Int, input: String, confirmed: Boolean) {
                        if (confirmed) {
                            applyValue(if (input.isEmpty()) "" else input, validInputType)
                        } else {
                            showInputDialog(title, validInputType, dialogInputType, input)
                        }
                    }
                })
                dialog.create(context).show()
            }
        }

        /**
         * A title-only row. It does not implement EditableItem, so fillProfileInfo skips it.
         */
        inner class CustomViewHolder(itemView: View?) : DataAdapter.BaseViewHolder<ProfileItemBean>(itemView) {
            private val titleView: TextView? = itemView?.findViewById(R.id.title)

            override fun bindData(data: ProfileItemBean) {
                titleView?.text = data.title
            }

            override fun onRecycled() {
                super.onRecycled()
                titleView?.text = null
            }
        }

    }
}
