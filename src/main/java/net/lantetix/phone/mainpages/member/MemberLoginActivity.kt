/*
 * Hosts the member login navigation graph. Based on a MemberEntry parcelled into the launch
 * extras, it jumps straight to the phone-input or phone-verification page and makes that page the
 * graph's new start. A navigation listener swaps the toolbar's home icon between back and close.
 * Back presses use the same destination check to decide between normal back handling and
 * finishing. Finishing may first launch a follow-up Intent carried in the extras, then plays a
 * slide-out-to-bottom exit.
 */
package net.lantetix.phone.mainpages.member

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ImageUtils
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.navigation.MemberEntry
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Logger

class MemberLoginActivity : MainPageActivity() {

    /**
     * Set in onCreate; onBackPressed and onDestroy depend on it being initialised.
     */
    private lateinit var navController: NavController

    private val destinationChangedListener = object : NavController.OnNavigatedListener {
        override fun onNavigated(controller: NavController, destination: NavDestination) {
            // Root destinations get the back icon, and every other destination gets the close
            // icon.
            val indicatorIndex = if (isRootDestinationId(destination.id)) {
                R.drawable.btn_actionbar_bk_dark
            } else {
                R.drawable.btn_actionbar_x_dark
            }
            supportActionBar?.setHomeAsUpIndicator(indicatorIndex)
        }
    }

    /**
     * Builds the extras bundle under the same key that onCreate reads, so callers never spell the
     * key themselves.
     */
    class BundleBuilder private constructor(val bundle: Bundle) {
        companion object {
            fun withMemberEntry(memberEntry: MemberEntry): BundleBuilder {
                val bundle = Bundle(1).apply {
                    putParcelable("net.lantetix.ETStarCN.MemberEntry", memberEntry)
                }
                return BundleBuilder(bundle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_login)
        // A missing bundle or entry defaults to LoginPage(1), which falls into the else branch and
        // leaves the graph on its own start page.
        val memberEntry = (intent.extras ?: Bundle()).getParcelable<MemberEntry>("net.lantetix.ETStarCN.MemberEntry")
                ?: MemberEntry.LoginPage(1)
        Logger.logDebug(TAG, "[onCreate] featureType: $memberEntry")

        setupWindowBackground()
        setupToolbar()
        header.setVisible(true)

        navController = Navigation.findNavController(this, R.id.member_login_host)
        navController.addOnNavigatedListener(destinationChangedListener)
        when (memberEntry) {
            is MemberEntry.PhoneInputPage -> {
                MemberLoginFragmentDirections.actionMemberLoginFragmentToPhoneInputFragment(
                        memberEntry).let { navigateTo(navController, it) }
            }
            is MemberEntry.PhoneVerificationPage -> {
                // Verification needs stored member data. Without it the activity shows a toast and
                // finishes instead of navigating.
                val memberInfoBean = ProviderRegistry.memberX.memberInfo
                if (memberInfoBean == null) {
                    Toast.makeText(this, "會員異常", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    MemberLoginFragmentDirections.actionMemberLoginFragmentToPhoneVerificationFragment(
                            memberEntry,
                            memberInfoBean.phone,
                            memberInfoBean.validatedCountryCode,
                            memberInfoBean.validatedCountryCallingCode).let { navigateTo(navController, it) }
                }
            }
            else -> Unit
        }

    }

    override fun onActionBack() {
        onBackPressed()
    }

    override fun onBackPressed() {
        // On phoneVerificationFragment or serviceTermsAndPrivacyFragment the normal back handling
        // runs; on any other destination the whole activity finishes.
        if (isRootDestinationId(navController.currentDestination?.id)) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun getToolbarStyle(): Int = 2

    /**
     * The follow-up Intent is started before super.finish. overridePendingTransition must come
     * after finish for the exit animation to apply.
     */
    override fun finish() {
        handleCloseLaunchIntent()
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun onDestroy() {
        navController.removeOnNavigatedListener(destinationChangedListener)
        super.onDestroy()
    }

    private fun setupWindowBackground() {
        ImageUtils.decodeArgbResource(this, R.drawable.bg_member)
            .let { BitmapDrawable(resources, it) }
            .let { window.setBackgroundDrawable(it) }
        getStatusBarCallback().setStatusBarColor(R.color.status_bar_alpha_mask)
    }

    /**
     * Starts the Intent stored under CloseLaunchIntent when no login check is requested or the
     * member is logged in. Returns true only after startActivity succeeds; a missing target
     * activity is logged and gives false, as does an absent Intent.
     */
    private fun handleCloseLaunchIntent(): Boolean {
        intent.getParcelableExtra<Intent>("net.lantetix.ETStarCN.CloseLaunchIntent")?.let { launchIntent ->
            val needToCheckLoginStatus = intent.getBooleanExtra("net.lantetix.ETStarCN.NeedToCheckLoginStatus", false)
            val isUserLoggedIn = ProviderRegistry.memberX.isLoggedIn
            if (!needToCheckLoginStatus || isUserLoggedIn) {
                try {
                    Logger.logDebug(TAG, "[handleCloseLaunchIntent] $launchIntent")
                    startActivity(launchIntent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    Logger.logDebug(TAG, e, "[handleCloseLaunchIntent]")
                }
            }
        }
        return false
    }

    /**
     * Whether the destination shows the back button and goes back to the previous page,
     * instead of showing the close button and closing the page.
     */
    private fun isRootDestinationId(destinationId: Int?): Boolean {
        // && binds tighter than ||, so this reads as two separate non-null equality checks, one
        // per destination id.
        return destinationId != null && destinationId == R.id.phoneVerificationFragment ||
                destinationId != null && destinationId == R.id.serviceTermsAndPrivacyFragment
    }

    /**
     * Pop up to start destination without back stack.
     */
    private fun navigateTo(navController: NavController, directions: NavDirections) {
        // Pops up to and including the graph's current start destination, so the target page is
        // left with no back stack beneath it.
        val option = NavOptions.Builder()
                .setPopUpTo(navController.graph.startDestination, true)
                .build()
        // Looks up the action's target from the current destination and makes it the graph's start
        // destination before navigating. If the action is not found, the start destination stays
        // unchanged.
        navController.currentDestination
                ?.getAction(directions.actionId)
                ?.destinationId
                ?.let { destinationId ->
                    navController.graph
                            .setStartDestination(destinationId)
                }
        navController.navigate(directions, option)
    }

    companion object {
        private val TAG = MemberLoginActivity::class.java.simpleName

    }
}
