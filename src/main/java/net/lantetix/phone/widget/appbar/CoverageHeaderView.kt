/*
 * Builds an app-bar header from appbar_taglist: a backdrop image, a description line and a
 * horizontal tag list. attachTo styles a CollapsingToolbarLayout's titles and inserts the view as
 * its parallax child, and detachFrom removes it and resets it. The view observes the Lifecycle it
 * is given, and on ON_DESTROY it cancels backdrop loading and unregisters itself. Tag clicks reach
 * onItemClickListener with the tag's bean.
 */
package net.lantetix.phone.widget.appbar

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.mvp.view.adapter.CoverageTagAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class CoverageHeaderView(context: Context, val lifecycle: Lifecycle) : ConstraintLayout(context), LifecycleObserver {

    /**
     * Defaults to a no-op so clicks before a listener is set are dropped; it is read on every
     * click, so it can be replaced at any time.
     */
    var onItemClickListener: (TagBean) -> Unit = {}

    init {
        // Must run before the property initializers below, since Kotlin runs init blocks and
        // initializers in declaration order and findViewById needs the inflated layout.
        ConstraintLayout.inflate(context, R.layout.appbar_taglist, this)
        lifecycle.addObserver(this)
    }

    private val backdropView: ImageView = findViewById(R.id.backdrop)
    private val descriptionView: TextView = findViewById(R.id.toolbarDescription)
    private val listView: RecyclerView = findViewById(R.id.listView)
    private val tagAdapter: CoverageTagAdapter
    private val imageLoader: ImageLoader

    init {
        // list
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // This larger dimension goes to all four item margins, and the x2 dimension goes to the
        // spacing value.
        val spacing = resources.getDimension(R.dimen.basic_margin_x4)
        listView.addItemDecoration(SpacingDecoration().apply {
            setItemMargins(spacing, spacing, spacing, spacing)
            setSpacing(resources.getDimension(R.dimen.basic_margin_x2))
        })
        tagAdapter = CoverageTagAdapter().apply {
            setCoverageId(ContextCompat.getColor(context, R.color.common_w1))
        }
        listView.adapter = tagAdapter
        imageLoader = ImageLoader.forView(this)
        // callbacks
        tagAdapter.setOnItemChildClickListener { _, _, item -> onItemClickListener(item.getBean()) }
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun performOnDestroy() {
        // Cancels any pending backdrop load and removes the observer so the Lifecycle no longer
        // holds this view.
        imageLoader.clear(backdropView)
        lifecycle.removeObserver(this)
    }

    fun attachTo(collapsingToolbarLayout: CollapsingToolbarLayout) {
        with(collapsingToolbarLayout) {
            // collapsed
            collapsedTitleGravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            setCollapsedTitleTextAppearance(R.style.EtExpandToolbarTitleStyle)
            // expanded
            expandedTitleGravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            expandedTitleMarginTop = this@CoverageHeaderView.resources.getDimensionPixelOffset(R.dimen.coverage_appbar_title_margin_top)
            setExpandedTitleTextAppearance(R.style.EtCollapsingToolbarTitleStyle)
            // enable title anyway
            isTitleEnabled = true
        }

        // Parallax collapse with multiplier 0.8 moves the header at a fraction of the scroll;
        // adding at index 0 makes it the first child, so later children draw over it.
        layoutParams = CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT,
                CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT).apply {
            collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
            parallaxMultiplier = 0.8F
        }
        collapsingToolbarLayout.addView(this, 0)
    }

    fun detachFrom(collapsingToolbarLayout: CollapsingToolbarLayout) {
        // Removes only when attached to this layout, yet always resets, so a reused header starts
        // empty.
        if (parent == collapsingToolbarLayout) {
            collapsingToolbarLayout.removeView(this)
        }
        reset()
    }

    fun setDescription(description: String) {
        // Empty text hides the line instead of showing a blank one.
        if (TextUtils.isEmpty(description)) {
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.text = description
            descriptionView.visibility = View.VISIBLE
        }
    }

    fun setBackdrop(imageUrl: String) {
        // Clearing first stops an earlier request from landing on the view after a new or blank
        // URL is set.
        imageLoader.clear(backdropView)
        when {
            imageUrl.isBlank() -> backdropView.setImageDrawable(null)
            else -> {
                // Shows sample_avatar while loading, avoids hardware bitmaps, and caches only the
                // transformed resource on disk.
                val options = com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.sample_avatar)
                        .disallowHardwareConfig()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                imageLoader
                        .load(imageUrl)
                        .apply(options)
                        .into(backdropView)
            }
        }
    }

    fun setTagList(tags: List<TagBean>) {
        tagAdapter.swapData(tags)
    }

    fun reset() {
        descriptionView.visibility = View.GONE
        tagAdapter.swapData(null)
        imageLoader.clear(backdropView)
        backdropView.setImageDrawable(null)
    }

}
