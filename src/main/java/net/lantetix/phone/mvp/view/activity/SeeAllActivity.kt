/*
 * Shows a list of videos for a data string passed in the launching intent, backed by a
 * SeeAllViewModel that BundleViewModelFactory builds from the intent extras. onCreate connects
 * four LiveData streams to the screen: the video list fills the adapter or shows a warning page,
 * count drives the progress bar, subcategories trigger a redraw of all rows, and read ids go to
 * the ReadStatusTracker. onStart asks the view model to load and then refresh. As
 * VideoInfoProvider the activity gives each video's first tag and the subcategory with that title,
 * and the nested Builder writes the extras that onCreate reads.
 */
package net.lantetix.phone.mvp.view.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.view.adapter.MainListAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ISeeAllViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SeeAllViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.VideoInfoProvider
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class SeeAllActivity : MainPageActivity(), VideoInfoProvider {
    private var dataString = ""
    private var gaScreenName: String? = null

    private lateinit var adapter: MainListAdapter
    private lateinit var viewModel: ISeeAllViewModel
    private lateinit var warningPage: WarningPageView
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_see_all)
        recyclerView = findViewById(R.id.recycler_view)
        warningPage = findViewById(R.id.warning_page)
        progressBar = findViewById(R.id.pager_progressBar)
        setupToolbar()
        header.setVisible(true)

        // Missing extras become an empty Bundle so the factory always gets one, but the
        // data-string key is still required: the !! below throws when it is absent.
        val args = intent.extras ?: Bundle()
        val factory = BundleViewModelFactory(application, args, javaClass.simpleName)
        viewModel = ViewModelProviders
            .of(this, factory)
            .get(SeeAllViewModel::class.java)
        // The view model gets lifecycle callbacks from this activity until it is removed in
        // onDestroy.
        lifecycle.addObserver(viewModel)

        dataString = args.getString("net.lantetix.ETStarCN.DataString")!!

        val title = args.getString("title")
        val showOnline = args.getBoolean("net.lantetix.ETStarCN.ShowOnline", false)
        // Read straight from the intent, so it is null when absent; it is used for screen logging
        // and passed on when a video is opened.
        gaScreenName = intent.getStringExtra("net.lantetix.ETStarCN.GaScreenName")

        header.setTitle(title)

        adapter = MainListAdapter(ImageLoader.forContext(this), showOnline)
        adapter.presenter = ReadStatusTracker()
        adapter.clickListener = this

        viewModel.videoList.observe(this, Observer {
            showVideos(it)
        })
        viewModel.count.observe(this, Observer {
            updateProgress(it)
        })
        viewModel.subcategories.observe(this, Observer {
            showSubcategories(it)
        })
        viewModel.readVideoIds.observe(this, Observer {
            markRead(it)
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // A position with no item is ignored, and so is any item whose type is not 40. Cover and
        // title open the video, the comment button opens it with intoComment true, share shares
        // it, and other view ids do nothing.
        adapter.setOnItemClickListener(DataAdapter.OnItemClickListener { view, position ->
            val item = adapter.getItem(position) ?: return@OnItemClickListener
            // 40 is the adapter data type of video items
            if (item.adapterDataType == 40) {
                val bean = item.getBean<VideoBean>()
                when (view.id) {
                    R.id.video_cover -> openVideo(bean, false)
                    R.id.video_title -> openVideo(bean, false)
                    R.id.comment_button -> openVideo(bean, true)
                    R.id.share_button -> shareVideo(bean)
                }
            }
        })

        val decoration = SpacingDecoration()
        decoration.setSpacing(resources.getDimension(R.dimen.list_group_spacing))
        recyclerView.addItemDecoration(decoration)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start with the same data string: load comes first, then refresh.
        viewModel.loadVideos(dataString)
        viewModel.refreshVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the observers, the lifecycle link and the item click listener, then empties the
        // tracker's read ids.
        viewModel.videoList.removeObservers(this)
        viewModel.count.removeObservers(this)
        viewModel.subcategories.removeObservers(this)
        viewModel.readVideoIds.removeObservers(this)
        lifecycle.removeObserver(viewModel)
        adapter.setOnItemClickListener(null)
        adapter.presenter?.let { tracker -> tracker.clearReadIds() }
    }

    override fun getDescription(bean: VideoBean): String {
        // The first tag, or "" when the video has no tags.
        return if (bean.tags.isEmpty()) "" else bean.tags[0]
    }

    /**
     * Returns the first loaded subcategory whose title equals the description. For example, tags
     * ["Music", "Live"] match a subcategory titled "Music". It returns null when the description
     * is blank, when subcategories have not arrived, or when no title matches.
     */
    override fun getSubcategory(bean: VideoBean): SubcategoryBean? {
        val description = getDescription(bean)
        if (description.isBlank()) {
            return null
        }

        val subcategories = viewModel.subcategories.value
        if (subcategories != null) {
            for (subcategory in subcategories) {
                if (subcategory.title == description) {
                    return subcategory
                }
            }
        }

        return null
    }

    /**
     * Each non-null list hides the warning, replaces the adapter data and logs a screen view. A
     * null list shows the warning page and leaves the old data in place.
     */
    private fun showVideos(videos: List<VideoBean>?) {
        videos?.let {
            setWarningVisible(false)
            adapter.swapData(videos)
            logScreenView()
        } ?: let {
            setWarningVisible(true)
        }
    }

    private fun markRead(ids: List<Long>?) {
        ids?.let { idsNotNull ->
            (adapter.presenter as ReadStatusTracker).setReadIds(idsNotNull, true)
        }
    }

    private fun showSubcategories(subcategories: List<SubcategoryBean>?) {
        subcategories?.let {
            // Only the arrival of a list matters here: every row is notified with payload 1 so the
            // adapter can rebind in place, and a null value does nothing.
            adapter.notifyItemRangeChanged(0, adapter.itemCount, 1)
        }
    }

    private fun updateProgress(isPlaying: Int?) {
        isPlaying?.let {
            // Only a count of exactly 1 shows the bar; 0, any other number or null hides it.
            setProgressVisible(isPlaying == 1)
        } ?: let {
            setProgressVisible(false)
        }
    }

    private fun setWarningVisible(isVisible: Boolean) {
        // GONE frees the warning page's space. The early return skips setting a visibility the
        // view already has.
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        if (visibility == warningPage.visibility) {
            return
        }

        warningPage.visibility = visibility
    }

    private fun setProgressVisible(isVisible: Boolean) {
        // Unlike the warning page, the hidden progress bar stays INVISIBLE, so it keeps its space.
        val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        if (visibility == progressBar.visibility) {
            return
        }

        progressBar.visibility = visibility
    }

    private fun logScreenView() {
        Analytics2.logScreen(gaScreenName)
    }

    private fun openVideo(bean: VideoBean, intoComment: Boolean) {
        // The list intent is built with mostly null and zero arguments. The extras added below
        // name the video to jump to, ask for a return to this screen on back, and say whether to
        // open the comments.
        val intent = ActivityLauncher.buildVideoListIntent(
            this, null, 0, null,
            null, gaScreenName, -1, 0L
        )
        intent.putExtra("key_jump_item_id", bean.id)
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
        intent.putExtra("net.lantetix.ETStarCN.IsIntoComment", intoComment)
        startActivity(intent)
    }

    private fun shareVideo(bean: VideoBean) {
        ActivityLauncher.shareContent(this, bean.shareLink, bean.title)
    }

    /**
     * Made only through create(), which starts from a Bundle sized for four entries. Each setter
     * writes the same keys onCreate reads and returns the builder for chaining. build() hands back
     * that same Bundle, so later setter calls still change it.
     */
    class Builder private constructor(private val args: Bundle) {
        fun setDataString(dataStr: String): Builder {
            args.putString("net.lantetix.ETStarCN.DataString", dataStr)
            return this
        }

        fun setTitle(title: String): Builder {
            args.putString("title", title)
            return this
        }

        fun setShowOnline(isShow: Boolean): Builder {
            args.putBoolean("net.lantetix.ETStarCN.ShowOnline", isShow)
            return this
        }

        fun setGaScreen(screen: String, label: String): Builder {
            args.putString("net.lantetix.ETStarCN.GaScreenName", screen)
            args.putString("net.lantetix.ETStarCN.GaLabel", label)
            return this
        }

        fun build(): Bundle = args

        companion object {
            fun create(): Builder = Builder(Bundle(4))
        }
    }
}
