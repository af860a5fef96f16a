/*
 * Hosts the member profile screen. On creation it inflates the layout, sets up the header and
 * builds a ProfileViewModel from the intent extras. It also observes that model's count to show or
 * hide a progress bar, and places a ProfileInfoFragment in the member_page container. Each resume
 * sends the user to GenericSettingsActivity and finishes this screen when the member provider
 * reports no login. The hosted page reaches the bottom button through the click-holder and
 * save-listener interfaces, which both route into setOnClickListener and setPosition, and activity
 * results go to the current fragment when one exists.
 */
package net.lantetix.phone.mainpages.member

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.fragment.ProfileInfoFragment
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IProfileViewModel
import net.lantetix.phone.mvp.viewmodel.impl.ProfileViewModel
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ClickListenerHolder
import net.lantetix.phone.widget.interfaces.IActivityListenerGetter
import net.lantetix.phone.widget.interfaces.IActivityResultHandler
import net.lantetix.phone.widget.interfaces.IHeaderController
import net.lantetix.phone.widget.interfaces.IMenuController
import net.lantetix.phone.widget.interfaces.ISaveActionListener

/**
 * [ProfileActivity] : 會員相關設定
 *
 */
class ProfileActivity : MainPageActivity(), ClickListenerHolder, IActivityListenerGetter, ISaveActionListener {

    /**
     * Taken from ProviderRegistry once, when the activity instance is constructed.
     */
    private val memberProvider: IEtMemberX = ProviderRegistry.memberX
    private var bottomButton: Button? = null
    private var memberPage: View? = null
    private var progressBar: ProgressBar? = null
    /**
     * Assigned in onCreate; onDestroy reads it, so it must be set before the activity can be
     * destroyed.
     */
    private lateinit var viewModel: IProfileViewModel


    companion object {
        private val TAG = ProfileActivity::class.java.simpleName
    }

    override fun getToolbarStyle(): Int {
        return 4
    }

    override fun getStatusBarColor(): Int {
        return android.R.color.transparent
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView
        setContentView(R.layout.main_profile)
        setupToolbar()
        bottomButton = findViewById(R.id.bottom_button)
        memberPage = findViewById(R.id.member_page)
        progressBar = findViewById(R.id.progress_bar)
        header.setTitleEnabled(false)
        header.setTitle(getString(R.string.member_profile))
        header.setBackgroundColor(R.color.toolbar_background)
        // The extras may be null, so an empty Bundle is used and the factory always receives one.
        val bundle = intent.extras ?: Bundle()
        val factory = BundleViewModelFactory(application, bundle, javaClass.simpleName)
        // ViewModelProviders keeps one ProfileViewModel per activity scope, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this, factory).get(ProfileViewModel::class.java)
        viewModel.count.observe(this, object : Observer<Int> {
            override fun onChanged(count: Int?) {
                // Null values are ignored, and any other value is passed on to decide the progress
                // bar's visibility.
                count?.let { setProgressVisible(it) }
            }
        })
        showProfileInfoFragment()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a logout made on another screen closes this page when the
        // user returns to it.
        if (!memberProvider.isLoggedIn) {
            Logger.logDebug(TAG, "[onResume] Member is not login")
            val intent = Intent(this, GenericSettingsActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.count.removeObservers(this)
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        bottomButton?.setOnClickListener(listener)
    }

    override fun setPosition(position: Int) {
        // The position is a View visibility constant. The method returns early when the button
        // already has that visibility, but it goes on if the button was not found.
        if (bottomButton != null && position == bottomButton!!.visibility) return
        var padding = 0
        // VISIBLE or INVISIBLE pads the page bottom by the save button height so the button does
        // not cover the content; GONE gives a padding of 0.
        if (position != View.GONE) {
            padding = resources.getDimensionPixelSize(R.dimen.member_profile_save_btn_height)
        }
        memberPage?.setPadding(0, 0, 0, padding)
        bottomButton?.visibility = position
    }

    private fun showProfileInfoFragment() {
        // After recreation the fragment manager restores the fragment in member_page, so a second
        // instance is not added.
        if (getCurrentFragment() != null) return
        val profileInfoFragment = ProfileInfoFragment()
        val fragTransaction = supportFragmentManager.beginTransaction()
        fragTransaction.replace(R.id.member_page, profileInfoFragment)
        fragTransaction.commit()
    }

    override fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.member_page)
    }

    override fun onBackPressed() {
        // The default back handling runs only when handleBackPressed(false) returns false.
        if (handleBackPressed(false).not()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val currFragment = getCurrentFragment()
        // The superclass call is given to this runner: a DirectBlockRunner when member_page holds
        // no fragment, and a NoopBlockRunner after the result has been passed to the fragment.
        val blockRunner: BlockRunner = if (currFragment == null) {
            DirectBlockRunner()
        } else {
            // Propagate to the current fragment
            currFragment.onActivityResult(requestCode, resultCode, data)
            NoopBlockRunner()
        }
        blockRunner.run {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // The profile page reaches the header, menu, result handler and save button through these.
    override fun getHeaderController(): IHeaderController = IHeaderController { drawable ->
        findViewById<View>(R.id.et_app_bar_layout)?.background = drawable
    }

    /**
     * An empty object, so every member keeps the interface's default behavior.
     */
    override fun getMenuController(): IMenuController = object : IMenuController {}

    /** Results always reach the current fragment (onActivityResult), whatever the page enables. */
    override fun getActivityResultHandler(): IActivityResultHandler = IActivityResultHandler { _, _ -> }

    /**
     * Save clicks and the save button's visibility are both handled by the single bottom button.
     */
    override fun setOnSaveClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

    override fun setSaveButtonVisibility(visibility: Int) = setPosition(visibility)

    /**
     * Only a state of 1 shows the bar; any other value, such as 0 or 2, sets it to GONE.
     */
    private fun setProgressVisible(state: Int) {
        when (state) {
            1 -> progressBar?.visibility = View.VISIBLE
            else -> progressBar?.visibility = View.GONE
        }
    }
}
