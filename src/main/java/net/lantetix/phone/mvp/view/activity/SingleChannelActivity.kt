/*
 * Shows one channel's content on a collapsing-toolbar screen. Callers fill the launch extras with
 * Builder. onCreate hands those extras to a MetadataViewModel through BundleViewModelFactory, sets
 * up the toolbar, then reads the SingleChannelBean and adds a SingleChannelFragment configured
 * from the view model's titles and launch type. onNewIntent swaps that fragment when a different
 * channel arrives. The ToolbarController overrides route titles and view attachment to the
 * collapsing toolbar, so toolbarLayout must be assigned before they run.
 */
package net.lantetix.phone.mvp.view.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.FragmentTransaction
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.view.fragment.SingleChannelFragment
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ContentInfo
import net.lantetix.phone.mvp.viewmodel.impl.MetadataViewModel
import net.lantetix.phone.widget.bar.ToolbarController

class SingleChannelActivity : MainPageActivity(), ToolbarController {
    private lateinit var metadataViewModel: ContentInfo
    private lateinit var toolbarLayout: CollapsingToolbarLayout

    class Builder private constructor(
        private val arguments: Bundle
    ) {
        companion object {
            fun fromBean(bean: SingleChannelBean): Builder {
                return Builder(
                    Bundle(4).apply {
                        putParcelable("net.lantetix.ETStarCN.SingleChannelBean", bean)
                    }
                )
            }
        }

        fun setM1Title(m1Title: String): Builder {
            arguments.putString("m1_title", m1Title)
            return this
        }

        fun setM2Title(m2Title: String): Builder {
            arguments.putString("m2_title", m2Title)
            return this
        }

        fun setM1Json(m1Json: String): Builder {
            arguments.putString("m1_json", m1Json)
            return this
        }

        fun setLaunchType(launchType: Int): Builder {
            arguments.putInt("key_launch_type", launchType)
            return this
        }

        /**
         * Returns the same Bundle the setters wrote into, not a copy, so a setter called after
         * build still changes it.
         */
        fun build(): Bundle {
            return arguments
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_collapsingtoolbar)

        val extras = intent.extras
        // ViewModelProviders scopes the model to this activity, so after a configuration change
        // the existing MetadataViewModel is returned and this factory, with these extras, is not
        // used again.
        metadataViewModel = ViewModelProviders.of(
            this,
            BundleViewModelFactory(application, extras, javaClass.simpleName)
        )
            .get(MetadataViewModel::class.java)
        toolbarLayout = findViewById(R.id.collapsing_toolbar)
        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setHomeButtonEnabled(true)

        // Launching requires this extra under the same key fromBean writes; getParcelable gives
        // null for a missing key, and assigning that to the non-null type throws here.
        val bean: SingleChannelBean = extras.getParcelable("net.lantetix.ETStarCN.SingleChannelBean")
        addChannelFragment(bean)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return

        // this.intent is the intent the activity already holds, because onNewIntent does not
        // replace it. receivedBean comes from the new intent, and the comparison uses
        // SingleChannelBean's equals. Another channel becomes the held intent, and the shown
        // fragment is removed so that addChannelFragment adds one for the received channel.
        val newBean: SingleChannelBean = this.intent.extras.getParcelable("net.lantetix.ETStarCN.SingleChannelBean")
        val receivedBean: SingleChannelBean = intent.extras.getParcelable("net.lantetix.ETStarCN.SingleChannelBean")
        if (newBean != receivedBean) {
            setIntent(intent)
            supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.let {
                // commitNow, unlike commit, makes the removal take effect before
                // addChannelFragment looks up the container; a still-pending removal would leave
                // the old fragment found and the new one skipped.
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            // The view model is not rebuilt from the new intent, so the new fragment gets the
            // titles and launch type the model already holds.
            addChannelFragment(receivedBean)
        }
    }

    private fun addChannelFragment(bean: SingleChannelBean) {
        val existingFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

        // When the activity is recreated, the fragment manager restores the previous fragment into
        // the container, so this check keeps a second one from being added on top.
        if (existingFragment == null) {
            val args = SingleChannelFragment.FragmentArgsBuilder.create(bean)
                .withM1Title(metadataViewModel.m1Title)
                .withM2Title(metadataViewModel.m2Title)
                .withLaunchType(metadataViewModel.launchType)
                .build()
            val fragment = SingleChannelFragment()
            fragment.arguments = args

            supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragmentContainer, fragment)
                .commit()
        }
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
}
