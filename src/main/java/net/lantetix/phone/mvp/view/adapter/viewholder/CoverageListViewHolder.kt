/*
 * Shows one coverage block: a tag label, a title and two horizontal inner lists, one of news items
 * and one of tags. Each inner list is backed by its own adapter, built once in init. bindData
 * fills the labels and swaps each inner adapter's data from the CoverageListBean, and onRecycled
 * swaps null into both. Top-bar and news clicks reach OnCoverageClickListener together with the
 * bound coverage, while tag clicks go to this holder's own itemChildClickListener. The read-status
 * store is handed to the news adapter rather than observed here.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.CoverageListBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.view.adapter.CoverageNewsAdapter
import net.lantetix.phone.mvp.view.adapter.CoverageTagAdapter
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class CoverageListViewHolder(itemView: View) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {
    /**
     * Receives top-bar and news clicks; when it is null, those clicks are dropped.
     */
    var listener: OnCoverageClickListener? = null
    var observable: ReadStatusStore? = null

    private val topBar: View = itemView.findViewById(R.id.coverageTopBar)
    private val tagText: TextView = itemView.findViewById(R.id.tagText)
    private val titleText: TextView = itemView.findViewById(R.id.title)
    private val newsList: RecyclerView = itemView.findViewById(R.id.listView)
    private val tagList: RecyclerView = itemView.findViewById(R.id.tagListView)

    /**
     * The news adapter gets an ImageLoader tied to this item view.
     */
    private val newsAdapter: CoverageNewsAdapter = CoverageNewsAdapter(ImageLoader.forView(itemView))
    private val tagAdapter: CoverageTagAdapter = CoverageTagAdapter()

    /**
     * Null before the first bind and after onRecycled; top-bar and news clicks check it, but tag
     * clicks do not.
     */
    private var coverage: CoverageListBean? = null

    init {
        val resources: Resources = itemView.resources
        val basicMargin: Float = resources.getDimension(R.dimen.basic_margin_x3)
        val basicHalfMargin: Float = resources.getDimension(R.dimen.basic_margin_x2)
        val tagVerticalMargin: Float = resources.getDimension(R.dimen.basic_margin_x4)
        val context: Context = itemView.context

        with(newsList) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // News items get basic_margin_x3 as the first and third margins, zero as the second
            // and basic_margin_x2 as the fourth, with basic_margin_x2 spacing between items.
            addItemDecoration(SpacingDecoration().apply {
                setItemMargins(basicMargin, 0f, basicMargin, basicHalfMargin)
                setSpacing(basicHalfMargin)
            })
            adapter = newsAdapter
        }
        with(tagList) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(SpacingDecoration().apply {
                // Tag items use basic_margin_x4 for both the second and fourth margins; the rest
                // matches the news list.
                setItemMargins(basicMargin, tagVerticalMargin, basicMargin, tagVerticalMargin)
                setSpacing(basicHalfMargin)
            })
            adapter = tagAdapter
        }

        topBar.setOnClickListener {
            coverage?.let { coverage ->
                listener?.onCoverageClicked(coverage)
            }
        }
        newsAdapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {
            override fun onItemChildClick(itemChild: View?, position: Int, adapterData: AdapterDataItem) {
                // A news click reports both the enclosing coverage and the clicked news bean.
                coverage?.let { coverage ->
                    listener?.onNewsClicked(coverage, adapterData.getBean<CoverageNewsBean>())
                }
            }
        })
        tagAdapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {
            override fun onItemChildClick(itemChild: View?, position: Int, adapterData: AdapterDataItem) {
                // Before forwarding, the tag click's position argument is replaced by this
                // holder's view type.
                itemChildClickListener?.onItemChildClick(itemChild, itemViewType, adapterData)
            }
        })
    }

    override fun bindData(data: AdapterDataItem) {
        with(data.getBean<CoverageListBean>()) {
            coverage = this

            // Tag
            tagText.text = tagName
            tagText.setTextColor(tagTextColor)
            // SRC_IN paints tagBgColor only where the background drawable is opaque, so the
            // drawable keeps its shape and only its color changes.
            tagText.background.setColorFilter(tagBgColor, PorterDuff.Mode.SRC_IN)

            // Title
            titleText.setTextColor(textColor)

            // Tag List
            tagAdapter.setCoverageId(textColor)

            // Content
            titleText.text = title
            newsAdapter.swapData(news as MutableList<AdapterDataItem>)
            tagAdapter.swapData(tags)
        }

        // Runs after the news data swap and may pass null when no store was set.
        newsAdapter.setDataHandler(observable)
    }

    override fun onRecycled() {
        super.onRecycled()

        coverage = null
        // Emptying both inner adapters drops the previous coverage's items before the holder is
        // reused.
        newsAdapter.swapData(null)
        tagAdapter.swapData(null)
    }

    /**
     * onCoverageClicked comes from the top bar, and onNewsClicked comes from an item in the inner
     * news list.
     */
    interface OnCoverageClickListener {
        fun onCoverageClicked(coverage: CoverageListBean)
        fun onNewsClicked(coverage: CoverageListBean, news: CoverageNewsBean)
    }
}
