/*
 * Shows one video news item by reading a SingleChannelBean, two optional titles and a launch type
 * from the launching intent's extras and hosting a VideoNewsFragment built from them. Args is how
 * a caller fills that intent's Bundle under the same keys the activity later reads. create must
 * come first, because it is the only way to get an Args and it stores the bean. onCreate takes the
 * window title from the bean and inserts the fragment only on a fresh start.
 */
package net.lantetix.phone.mvp.view.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.view.fragment.VideoNewsFragment

/**
 * Activity for Video single news page.
 */
class VideoNewsActivity : MainPageActivity() {

    /**
     * Resolves to whatever fragment fragmentContainer currently holds, or null before the first
     * transaction has committed.
     */
    override fun getCurrentFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_collapsingtoolbar)
        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setHomeButtonEnabled(true)

        // initialize bean source data
        val bundle = intent.extras
        val bean: SingleChannelBean = bundle.getParcelable(Args.KEY_BEAN)
        title = bean.title

        // On recreation the fragment manager restores the fragment already in the container, so
        // adding it again here would duplicate it.
        if (savedInstanceState == null) {
            showVideoNewsFragment()
        }
    }

    private fun showVideoNewsFragment() {
        val bundle = intent.extras
        val bean: SingleChannelBean = bundle.getParcelable(Args.KEY_BEAN)
        // Absent keys give null for either title and 0 for the launch type, and these values are
        // passed on unchanged.
        val m1Title = bundle.getString(Args.KEY_M1_TITLE)
        val m2Title = bundle.getString(Args.KEY_M2_TITLE)
        val launchType =  bundle.getInt(Args.KEY_LAUNCH_TYPE)

        val target = VideoNewsFragment()
        // The fragment gets the same values through its own builder, plus the mainContent view id
        // as its fullscreen type.
        val fragArgs = VideoNewsFragment.ArgsBuilder.create(bean)
                .setM1Title(m1Title)
                .setM2Title(m2Title)
                .setLaunchType(launchType)
                .setFullscreenType(R.id.mainContent)
                .build()
        target.arguments = fragArgs
        val supportFragmentManager = supportFragmentManager
        val ft = supportFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // replace, rather than add, removes any fragment already in the container before inserting
        // the new one.
        ft.replace(R.id.fragmentContainer, target)
        ft.commit()
    }

    override fun onBackPressed() {
        // The base class's handleBackPressed(false) gets the first chance. Default back handling
        // runs only when it returns false.
        if (!handleBackPressed(false)) {
            super.onBackPressed()
        }
    }

    /**
     * Wraps a single Bundle. Each setter writes into it and returns the same Args so calls chain,
     * and build returns that very bundle rather than a copy.
     */
    class Args private constructor(private val bundle: Bundle) {

        fun setM1Title(m1Title: String): Args {
            bundle.putString(KEY_M1_TITLE, m1Title)
            return this
        }

        fun setM2Title(m2Title: String): Args {
            bundle.putString(KEY_M2_TITLE, m2Title)
            return this
        }

        fun setLaunchType(type: Int): Args {
            bundle.putInt(KEY_LAUNCH_TYPE, type)
            return this
        }

        fun build(): Bundle {
            return bundle
        }

        companion object {

            const val KEY_BEAN = "net.lantetix.ETStarCN.SingleChannelBean"
            const val KEY_M1_TITLE = "m1_title"
            const val KEY_M2_TITLE = "m2_title"
            const val KEY_LAUNCH_TYPE = "key_launch_type"

            fun create(bean: SingleChannelBean): Args {
                val bundle = Bundle()
                bundle.putParcelable(KEY_BEAN, bean)
                return Args(bundle)
            }
        }
    }
}
