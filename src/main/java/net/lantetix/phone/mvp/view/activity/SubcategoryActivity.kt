/*
 * Shows a subcategory screen on a collapsing-toolbar layout. Builder fills the launch extras.
 * onCreate sets up the toolbar, then reads the bean, subcategory id, online flag and Ga screen
 * name and label back out of the intent. It builds a SubcategoryFragment from either the bean or
 * the id and commits it into the container. The ToolbarController overrides send titles and view
 * attachment to the collapsing toolbar, which onCreate assigns before anything else uses it.
 */
package net.lantetix.phone.mvp.view.activity

import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.FragmentTransaction
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.view.fragment.SubcategoryFragment
import net.lantetix.phone.widget.bar.ToolbarController

class SubcategoryActivity : MainPageActivity(), ToolbarController {
    private lateinit var toolbarLayout: CollapsingToolbarLayout

    class Builder private constructor(
        private val arguments: Bundle
    ) {
        companion object {
            /**
             * Bundle(5) is only an initial capacity; setting all seven keys the setters can write
             * just grows it.
             */
            fun newBuilder(): Builder {
                return Builder(
                    Bundle(5)
                )
            }
        }

        fun setBean(bean: SubcategoryBean): Builder {
            arguments.putParcelable("net.lantetix.ETStarCN.SubcategoryBean", bean)
            return this
        }

        fun setSubId(subId: Long): Builder {
            arguments.putLong("net.lantetix.ETStarCN.SubId", subId)
            return this
        }

        fun setShowOnline(showOnline: Boolean): Builder {
            arguments.putBoolean("net.lantetix.ETStarCN.ShowOnline", showOnline)
            return this
        }

        /**
         * Both values are written together; onCreate reads each with getString, which yields null
         * when the key was never set.
         */
        fun setGaNames(screen: String, label: String): Builder {
            arguments.putString("net.lantetix.ETStarCN.GaScreenName", screen)
            arguments.putString("net.lantetix.ETStarCN.GaLabel", label)
            return this
        }

        fun setLaunchType(launchType: Int): Builder {
            arguments.putInt("key_launch_type", launchType)
            return this
        }

        fun setActionBackToPrevious(actionBackToPrevious: Boolean): Builder {
            arguments.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", actionBackToPrevious)
            return this
        }

        /**
         * Returns the same Bundle the setters filled, not a copy, so later setter calls change it
         * too.
         */
        fun build(): Bundle {
            return arguments
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_collapsingtoolbar)

        toolbarLayout = findViewById(R.id.collapsing_toolbar)
        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setHomeButtonEnabled(true)

        val args = intent.extras

        val bean = args.getParcelable<SubcategoryBean>("net.lantetix.ETStarCN.SubcategoryBean")
        // getLong falls back to 0 when the key is absent, so a launch with neither bean nor id
        // asks for subcategory 0.
        val subId = args.getLong("net.lantetix.ETStarCN.SubId")
        val showOnline = args.getBoolean("net.lantetix.ETStarCN.ShowOnline", false)
        val gaScreen = args.getString("net.lantetix.ETStarCN.GaScreenName")
        val gaLabel = args.getString("net.lantetix.ETStarCN.GaLabel")
        // The bean wins when present. For example, with the bean null and subId 42, the arguments
        // come from fromSubId(42); with a bean, the subId extra is ignored.
        val fragArgs = if (bean != null) {
            SubcategoryFragment.SubcategoryArgsBuilder.fromSubcategory(bean)
                .setShowOnline(showOnline).setGaScreen(gaScreen, gaLabel).bundle
        } else {
            SubcategoryFragment.SubcategoryArgsBuilder.fromSubId(subId)
                .setShowOnline(showOnline).setGaScreen(gaScreen, gaLabel).bundle
        }
        val fragment = SubcategoryFragment().apply { arguments = fragArgs }

        // replace always swaps in a fresh fragment built from the intent, even after recreation
        // when the fragment manager has already restored one. commitNow applies it before onCreate
        // returns.
        supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.fragmentContainer, fragment)
            .commitNow()
    }

    /**
     * Sets the collapsing toolbar's title, then passes the same text on to the CharSequence
     * overload of setTitle.
     */
    override fun setTitle(appbarTitle: String) {
        val sequence: CharSequence = appbarTitle
        toolbarLayout.title = sequence
        setTitle(sequence)
    }

    override fun configureToolbar(attachView: (CollapsingToolbarLayout) -> Unit) {
        attachView(toolbarLayout)
    }

    override fun getToolbarStyle(): Int {
        return 4
    }

    override fun getBackTargetType(): String {
        return "k"
    }
}
