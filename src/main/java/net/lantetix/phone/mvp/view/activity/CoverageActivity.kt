/*
 * Hosts a CoverageListFragment built from the CoverageBean and URL carried in the intent extras.
 * onCreate stores the pair as pending only when the container is empty, onPostResume commits it,
 * and onNewIntent replaces it when a different bean arrives. The fragment also gets the m1 and m2
 * titles and the launch type from a MetadataViewModel created from the same extras.
 * CoverageIntentBuilder writes the bean and URL under the same keys this activity reads back.
 */
package net.lantetix.phone.mvp.view.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.FragmentTransaction
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.view.fragment.CoverageListFragment
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ContentInfo
import net.lantetix.phone.mvp.viewmodel.impl.MetadataViewModel
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ToolbarController

/**
 * 專題頁面
 */
@Suppress("MemberVisibilityCanBePrivate")
class CoverageActivity : MainPageActivity(), ToolbarController {

	// [Start] view model part.
	private lateinit var metadataViewModel: ContentInfo

	private lateinit var toolbarLayout: CollapsingToolbarLayout

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		setContentView(R.layout.main_collapsingtoolbar)

		val intent = intent
		val args = intent.extras
		// This must be assigned before commitPendingFragment runs, because that method reads
		// m1Title, m2Title and launchType from it; onCreate runs before onPostResume, so the order
		// holds.
		metadataViewModel = ViewModelProviders.of(this, BundleViewModelFactory(application, args, javaClass.simpleName)).get(MetadataViewModel::class.java)

		toolbarLayout = findViewById(R.id.collapsing_toolbar)

		setupToolbar()

		// When the fragment manager has restored a fragment into the container, for example after
		// recreation, no new pending pair is queued.
		if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
			// Not committed here. It stays pending until onPostResume calls commitPendingFragment.
			pendingFragment = Pair(args.getParcelable<CoverageBean>("net.lantetix.ETStarCN.CoverageBean"), intent.extras.getString("net.lantetix.ETStarCN.Url", ""))
		}
	}

	/**
	 * The commit waits until the activity is resumed, because committing a fragment transaction
	 * after state is saved throws.
	 */
	override fun onPostResume() {
		super.onPostResume()
		commitPendingFragment()
	}

	override fun onNewIntent(intent: Intent?) {
		// This is read before super.onNewIntent, so it comes from the intent this activity held
		// before the call.
		val currentArgs: CoverageBean = this.intent.extras.getParcelable("net.lantetix.ETStarCN.CoverageBean")

		super.onNewIntent(intent)

		val intentArgs = intent?.extras
		val pendingArgs = intentArgs?.getParcelable<CoverageBean>("net.lantetix.ETStarCN.CoverageBean")
		val url = intentArgs?.getString("net.lantetix.ETStarCN.Url") ?: ""

		// Only a non-null bean that is not equal to the current one replaces the fragment. If the
		// activity is paused at that moment, the pair stays pending until onPostResume.
		if (pendingArgs != null && currentArgs != pendingArgs) {
			pendingFragment = Pair(pendingArgs, url)
			commitPendingFragment()
		} else {
			Logger.logDebug(TAG, "[onNewIntent] skip : ", pendingArgs)
		}
	}

	/**
	 * Holds the bean and URL of the fragment waiting to be shown. It is null when nothing is due,
	 * and an empty URL means there is no URL.
	 */
	private var pendingFragment: Pair<CoverageBean, String>? = null

	private fun commitPendingFragment() {
		pendingFragment?.also {
			if (!paused) {
				// The field is cleared before the fragment is built, so a later onPostResume
				// cannot add the same fragment again. While paused is true, the pair is kept for
				// the next resume.
				pendingFragment = null

				val argsBuilder = CoverageListFragment.ArgsBuilder.create(it.first)
						.setM1Title(metadataViewModel.m1Title)
						.setM2Title(metadataViewModel.m2Title)
						.setLaunchType(metadataViewModel.launchType)
				// A blank URL such as "" or "  " is left out of the fragment arguments.
				if (!it.second.isBlank()) {
					argsBuilder.setUrl(it.second)
				}
				val args = argsBuilder.build()
				val fragment = CoverageListFragment()
				fragment.arguments = args

				// replace removes whatever fragment is in the container, so a new bean from
				// onNewIntent swaps the list with a fade.
				supportFragmentManager.beginTransaction().apply {
					setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					replace(R.id.fragmentContainer, fragment)
					commit()
				}
			}
		}
	}

	override fun setupToolbar() {
		super.setupToolbar()
		header.apply {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowHomeEnabled(true)
		}
	}

	override fun setTitle(appbarTitle: String) {
		toolbarLayout.run {
			setTitleEnabled(appbarTitle.isBlank())
			title = appbarTitle
		}
		title = appbarTitle
	}

	/**
	 * Hands the collapsing layout to the caller's callback so it can attach its own views.
	 */
	override fun configureToolbar(attachView: (CollapsingToolbarLayout) -> Unit) {
		attachView(toolbarLayout)
	}

	override fun getToolbarStyle() = 4

	companion object {

		private val TAG = CoverageActivity::class.java.simpleName
	}

	/**
	 * Fills the extras bundle that onCreate and onNewIntent read. Each with* call writes one key
	 * into the single bundle and returns the builder for chaining, and build returns that same
	 * bundle.
	 */
	class CoverageIntentBuilder private constructor(private val args: Bundle) {

		fun withUrl(url: String): CoverageIntentBuilder {
			args.putString("net.lantetix.ETStarCN.Url", url)
			return this
		}

		fun withM1Title(m1Title: String): CoverageIntentBuilder {
			args.putString("m1_title", m1Title)
			return this
		}

		fun withM2Title(m2Title: String): CoverageIntentBuilder {
			args.putString("m2_title", m2Title)
			return this
		}

		fun withM1Json(m1Json: String): CoverageIntentBuilder {
			args.putString("m1_json", m1Json)
			return this
		}

		fun withLaunchType(launchType: Int): CoverageIntentBuilder {
			args.putInt("key_launch_type", launchType)
			return this
		}

		fun build(): Bundle {
			return args
		}

		companion object Factory {

			fun create(coverageBean: CoverageBean) = CoverageIntentBuilder(
					Bundle(5).apply {
						// This key matches the one onCreate and onNewIntent use to read the bean.
						putParcelable("net.lantetix.ETStarCN.CoverageBean", coverageBean)
					}
			)
		}
	}
}
