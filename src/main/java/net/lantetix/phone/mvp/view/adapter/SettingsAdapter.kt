/*
 * Backs a settings list with two kinds of row: each SettingsItem's type picks a separator holder
 * or a content holder. A missing item, or any type other than separator, gets the content row.
 * SettingsItem can be written to a Parcel and rebuilt from one, and the content holder forwards
 * clicks to the adapter's item click listener.
 */
package net.lantetix.phone.mvp.view.adapter

import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.model.ListDiffModel
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * SettingsAdapter
 */
class SettingsAdapter(imageLoader: ImageLoader) : BaseImageAdapter<SettingsAdapter.SettingsItem, DataAdapter.BaseViewHolder<SettingsAdapter.SettingsItem>>(imageLoader) {

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSettingsViewHolder(group, viewType)
    }

    fun createSettingsViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<SettingsItem> {
        return if (viewType == DataAdapter.ItemType.ITEM_TYPE_SEPARATOR.ordinal) {
            SeparatorViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.generic_settings_list_separator, parent, false))
        } else {
            ContentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.generic_settings_list_content, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A position with no item yields ITEM_TYPE_UNKNOWN, which createSettingsViewHolder treats
        // as content.
        return getItem(position)?.type ?: DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal
    }

    /**
     * Through the init block, a new item defaults to a content row with DEFAULT_STYLE.
     */
    class SettingsItem() : Parcelable, ListDiffModel.Identifiable {

        var title: String = ""
        var type: Int = 0
        var style: Int = 0
        var subtitle: String = ""

        override val identifier: Long = 0L

        /**
         * The init block runs before this body, so the defaults are set first and then replaced by
         * the parcel values, read in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            type = parcel.readInt()
            style = parcel.readInt()
            subtitle = parcel.readString()
        }

        init {
            type = DataAdapter.ItemType.ITEM_TYPE_CONTENT.ordinal
            style = DEFAULT_STYLE
        }

        /**
         * The field order here must match the parcel constructor: title, type, style, subtitle.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeInt(type)
            parcel.writeInt(style)
            parcel.writeString(subtitle)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, the name
         * Android's Parcelable mechanism looks for.
         */
        companion object CREATOR : Parcelable.Creator<SettingsItem> {

            val DEFAULT_STYLE = 0
            val DEFAULT_SORT = 1

            override fun createFromParcel(parcel: Parcel): SettingsItem {
                return SettingsItem(parcel)
            }

            override fun newArray(size: Int): Array<SettingsItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    inner class ContentViewHolder constructor(itemView: View) : DataAdapter.BaseViewHolder<SettingsItem>(itemView) {

        private var titleView: TextView
        private var subtitleView: TextView
        private val newHintView: ImageView
        private val switchButton: Switch

        init {
            titleView = itemView.findViewById(R.id.title) as TextView
            subtitleView = itemView.findViewById(R.id.subtitle) as TextView
            newHintView = itemView.findViewById(R.id.new_hint) as ImageView
            switchButton = itemView.findViewById(R.id.switch_btn) as Switch
        }

        /**
         * Subtitle, new hint and switch are hidden on every bind, so only the title shows.
         */
        override fun bindData(data: SettingsItem) {
            subtitleView.visibility = View.GONE
            newHintView.visibility = View.GONE
            switchButton.visibility = View.GONE

            titleView.text = data.title
        }

        override fun onRecycled() {
            titleView.text = null
        }

        /**
         * adapterPosition is read at click time, so the listener gets the row's current position.
         */
        override fun onClick(view: View) {
            val listener = onItemClickListener
            listener?.onItemClick(view, adapterPosition)
        }
    }

    inner class SeparatorViewHolder constructor(itemView: View) : DataAdapter.BaseViewHolder<SettingsItem>(itemView) {
        private var divider: View
        private var titleView: TextView

        init {
            divider = itemView.findViewById(R.id.divider)
            titleView = itemView.findViewById(R.id.title) as TextView
        }

        override fun bindData(data: SettingsItem) {
            // The row at position 0 gets no divider, so the list does not start with a line, while
            // every later separator shows one.
            divider.visibility = if (adapterPosition == 0) View.GONE else View.VISIBLE
            titleView.visibility = View.VISIBLE
            titleView.text = data.title
        }

        override fun onRecycled() {
            titleView.text = null
        }
    }
}
