/*
 * Lists subcategories, each with an icon, a title, an optional subtitle and description, and a
 * follow toggle. Row clicks and toggle attempts go to a single SubscriptionListener. The listener
 * decides whether a toggle happens. The toggle exists only when the campaign API is available;
 * otherwise it is hidden and its reference is dropped, so every later toggle call is skipped.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.etview.EtLottieToggleView
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.widget.CircularPrefixView
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * 訂閱頻道清單使用的 Adapter.
 */
class SubscriptionAdapter(imageLoader: ImageLoader) : BaseImageAdapter<SubcategoryBean, SubscriptionAdapter.SubcategoryViewHolder>(imageLoader) {
    private var listener: SubscriptionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubcategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.list_item_subscription, parent, false)
        return SubcategoryViewHolder(itemView)
    }

    fun setListener(listener: SubscriptionListener?) {
        this.listener = listener
    }

    interface SubscriptionListener {
        fun onSubcategoryClick(subcategory: SubcategoryBean)
        fun onFollowChanged(subcategory: SubcategoryBean, following: Boolean): Boolean
    }

    inner class SubcategoryViewHolder(itemView: View) : DataAdapter.BaseViewHolder<SubcategoryBean>(itemView) {
        private var prefixIcon: CircularPrefixView
        private var titleView: TextView
        private var subtitleView: TextView
        var checkBox: EtLottieToggleView?
            private set
        private var touchArea: View
        private var descriptionView: TextView

        init {
            prefixIcon = itemView.findViewById(R.id.image)
            titleView = itemView.findViewById(R.id.title)
            subtitleView = itemView.findViewById(R.id.subtitle)
            checkBox = itemView.findViewById(R.id.subscription_check_box_with_text)
            touchArea = itemView.findViewById(R.id.subscription_check_box_touch_area)
            descriptionView = itemView.findViewById(R.id.description)

            // When there is no campaign API, checkBox is set to null after being hidden, so every
            // later checkBox?. call in bind and recycle does nothing.
            val hasCampaignApi = EtAppController.hasCampaignApi(ProviderRegistry.appData)
            if (hasCampaignApi) {
                checkBox?.visibility = View.VISIBLE
            } else if (!hasCampaignApi) {
                checkBox?.visibility = View.GONE
                checkBox = null
            }
        }

        override fun bindData(data: SubcategoryBean) {
            // Integer.MIN_VALUE marks "no local resource", so any other value loads a bundled
            // drawable.
            if (data.imageResId != Integer.MIN_VALUE) {
                val resId = data.imageResId
                prefixIcon.setImageResource(resId)
                NoopBlockRunner() as BlockRunner
            } else if (TextUtils.isEmpty(data.icon)) {
                val bkDrawable = ContextCompat.getDrawable(itemView.context,
                        R.drawable.bg_subcategory_circle)
                prefixIcon.setImageDrawable(bkDrawable)
                prefixIcon.setPrefix(data.title)
            } else {
                loadImage(prefixIcon, data.icon)
            }
            titleView.text = data.title
            subtitleView.text = data.subtitle
            // Subtitle and description are hidden when blank, so empty text takes up no space.
            subtitleView.visibility = if (subtitleView.text.isNullOrBlank()) View.GONE else View.VISIBLE

            checkBox?.setToggled(data.isFollowed)
            descriptionView.text = data.description
            descriptionView.visibility = if (descriptionView.text.isNullOrBlank()) View.GONE else View.VISIBLE
            checkBox?.setListener(object : EtLottieToggleView.DefaultToggleListener() {
                override fun shouldToggle(following: Boolean): Boolean {
                    // The bean is looked up at toggle time by adapterPosition, not captured at
                    // bind time. A missing item or listener returns false, which blocks the
                    // toggle; otherwise the listener's result decides.
                    val bean = getItem(adapterPosition) ?: return false
                    return listener?.onFollowChanged(bean, following) ?: false
                }
            })
            touchArea.setOnClickListener {
                // The larger touch area forwards its click to the toggle only when the toggle has
                // a click listener.
                if (checkBox?.hasOnClickListeners() == true) checkBox?.callOnClick()
            }
        }

        override fun onClick(v: View?) {
            super.onClick(v)
            // The base click handling runs first; a position with no item stops here without
            // notifying the listener.
            listener?.onSubcategoryClick(getItem(adapterPosition) ?: return)
        }

        /**
         * Clears the prefix, cancels any pending icon load, and resets the toggle to off with its
         * listener removed, so a reused row shows nothing from its old item.
         */
        override fun onRecycled() {
            prefixIcon.setPrefix(null)
            cancelLoad(prefixIcon)
            titleView.text = null
            checkBox?.setListener(null)
            checkBox?.setToggled(false)
            descriptionView.text = null
        }
    }
}
