/*
 * Shows the feature tutorial list that FeatureTutorialPresenterImpl loads, in a RecyclerView
 * backed by a SettingsAdapter, with a warning page for empty or failed loads. onCreate wires the
 * warning page, presenter, toolbar and adapter, then asks the presenter for the list. The
 * presenter replies through showSections or showLoadError and receives every lifecycle callback
 * this activity gets. Tapping an item opens a video or text tutorial screen chosen by the item's
 * style.
 */
package net.lantetix.phone.mvp.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import kotlinx.android.synthetic.main.main_feature_tutorial.*
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.presenter.IFeatureTutorialPresenter
import net.lantetix.phone.mvp.presenter.impl.FeatureTutorialPresenterImpl
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.TutorialView
import net.lantetix.phone.mvp.view.adapter.SettingsAdapter
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.divider.DataAdapter

class FeatureTutorialActivity : MainPageActivity(), TutorialView, DataAdapter.OnItemClickListener {

	private lateinit var presenter: IFeatureTutorialPresenter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.main_feature_tutorial)

		// Registers the icon and texts for the two page states that showSections and showLoadError
		// switch to.
		warning_page.run {
			putPageResources(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic, R.string.dlg_msg_system_error, 0)
			putPageResources(WarningPageView.PageState.Reload, R.drawable.ic_error_pic,
					R.string.something_error, R.string.dlg_btn_reload)
		}

		warning_page.run {
			visibility = View.GONE
			// The reload button requests the list again, which ends in showSections or
			// showLoadError once more. The listener reads presenter only when clicked, so
			// assigning presenter later in onCreate is fine.
			setButtonClickListener(object : WarningPageView.OnButtonClickListener {
				override fun onButtonClick(page: WarningPageView.PageState) {
					presenter.showFeature()
				}
			})
		}

		presenter = FeatureTutorialPresenterImpl(ProviderRegistry.retrofitApi, ProviderRegistry.appData, this)

		setupToolbar()
		header.run {
			setDisplayHomeAsUpEnabled(true)
			title = resources.getString(R.string.generic_settings_feature_tutorials)
		}

		// The adapter must exist before presenter.showFeature below, since its results call
		// adapter.swapData.
		adapter = SettingsAdapter(ImageLoader.forContext(this))
		adapter.setOnItemClickListener(this)

		tutorial_recycler_view.run {
			layoutManager = LinearLayoutManager(this@FeatureTutorialActivity)
			adapter = this@FeatureTutorialActivity.adapter
		}

		presenter.showFeature()

		Analytics2.logScreen(GaUtil.joinNonEmpty(resources.getString(R.string.ga_menu_type_h), resources.getString(R.string.ga_action_tutorial)))
	}

	override fun onPause() {
		super.onPause()
		presenter.onPause()
	}

	override fun onStart() {
		super.onStart()
		presenter.onStart()
	}

	override fun onResume() {
		super.onResume()
		presenter.onResume()
	}

	override fun onStop() {
		super.onStop()
		presenter.onStop()
	}

	override fun onDestroy() {
		super.onDestroy()
		adapter.release()
		presenter.onDestroy()
		// Clearing the listener drops the anonymous object that refers back to this activity's
		// presenter.
		warning_page.setButtonClickListener(null)
	}

	private lateinit var adapter: SettingsAdapter

	override fun showSections(sections: ArrayList<SettingsAdapter.SettingsItem>) {
		// An empty list shows the Empty page and leaves the adapter's earlier data untouched; a
		// non-empty list replaces the data and hides the warning page. The progress bar is hidden
		// in both cases.
		if (sections.size == 0) {
			warning_page.run {
				visibility = View.VISIBLE
				showPage(WarningPageView.PageState.Empty)
			}
		} else {
			adapter.swapData(sections)
			warning_page.run {
				visibility = View.GONE
			}
		}

		pager_progressBar.run {
			visibility = View.GONE
		}
	}

	override fun showLoadError() {
		adapter.swapData(null)

		pager_progressBar.run {
			visibility = View.GONE
		}

		warning_page.run {
			visibility = View.VISIBLE
			showPage(WarningPageView.PageState.Reload)
		}
	}

	override fun onItemClick(view: View, position: Int) {
		// A position for which getItem returns null does nothing.
		adapter.getItem(position)?.also {
			// Items whose style equals DEFAULT_SORT open VideoTutorialActivity, and any other
			// style opens TextTutorialActivity. Either way the item's subtitle is passed under the
			// DataString key.
			val intent = if (it.style == SettingsAdapter.SettingsItem.DEFAULT_SORT) {
				Intent(this, VideoTutorialActivity::class.java)
			} else {
				Intent(this, TextTutorialActivity::class.java)
			}

			intent.putExtra("title", it.title)
			intent.putExtra("net.lantetix.ETStarCN.DataString", it.subtitle)
			startActivity(intent)

			// The event name joins the two strings with "-" through String.format, while the
			// screen log in onCreate joins them with GaUtil.joinNonEmpty.
			Analytics2.logEvent(String.format("%s-%s", resources.getString(R.string.ga_menu_type_h), resources.getString(R.string.ga_action_tutorial)), it.title)
		}
	}

	companion object {
		private val TAG = FeatureTutorialActivity::class.java.simpleName
	}
}
