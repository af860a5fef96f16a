/*
 * Shows a single-channel list inside a tab of the event screen, adding a tab name, page-view
 * tracking and voice support to SingleChannelFragment. onCreate reads the tab name from the
 * arguments, takes the event view model from the hosting activity and builds the hit reporter.
 * trackPageView later joins the metadata titles with that tab name. The nested Builder writes the
 * channel and the tab name into the argument Bundle, under the same keys onCreate reads.
 */
package net.lantetix.phone.mvp.view.fragment

import android.os.Bundle
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EventMainActivity
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.widget.bar.EventViewModelProvider

/**
 * Channel list shown in a tab, returning to [EventMainActivity]
 */
class ChannelListFragment : SingleChannelFragment() {

    private lateinit var eventMainViewModel: IEventMainViewModel

    private lateinit var tabName: String

    companion object {
        private val TAG = ChannelListFragment::class.java.simpleName
    }

    private lateinit var hitPvApiModel: ActionReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an attached activity this returns early and leaves every lateinit field unset,
        // so any later access to them would throw.
        val activity = activity ?: return
        // A missing arguments Bundle or a missing key gives an empty string. The key must match
        // the one written by Builder.setTabName.
        tabName = arguments?.getString("net.lantetix.ETStarCN.TabName") ?: ""

        // The cast requires the host activity to implement EventViewModelProvider; any other host
        // throws ClassCastException.
        eventMainViewModel = (activity as EventViewModelProvider).getViewModel()

        hitPvApiModel = HitApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
    }

    /**
     * The bean is not read here; the arguments only carry the class name the opened screen should
     * return to.
     */
    override fun buildSingleChannelArgs(bean: SingleChannelBean): Bundle = Bundle().also {
        it.putString("key_back_to_previous_class_name", EventMainActivity::class.java.name)
    }

    /**
     * Track PV by tabName and subTabName
     */
    override fun trackPageView() {
        val mainTagLabel = metadataViewModel.m1Title
        val subTagLabel = metadataViewModel.m2Title
        // With titles "A" and "B" and tab "C", this builds "A/B/C" followed directly by the
        // ga_list string, with no separator before it.
        val logMsg = StringBuilder().append(mainTagLabel)
                .append('/').append(subTagLabel).append('/').append(tabName)
                .append(getString(R.string.ga_list)).toString()

        Analytics2.logScreen(logMsg)   // send PV to GA
    }

    override fun sendHitPv() {
        hitPvApiModel.clearPending()
    }

    override val isVoiceSupported: Boolean get() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builder used to generate arguments
     */
    class Builder(private val bundle: Bundle) : SingleChannelFragment.FragmentArgsBuilder(bundle) {
        companion object {
            fun fromChannel(channel: SingleChannelBean): Builder {
                // The capacity of 2 covers the channel bean plus the tab name added by setTabName.
                val args = Bundle(2)
                args.putParcelable("net.lantetix.ETStarCN.SingleChannelBean", channel)
                return Builder(args)
            }
        }

        /**
         * Returns the same Builder, so calls chain, as in fromChannel(bean).setTabName(name).
         */
        fun setTabName(tabName: String): Builder {
            bundle.putString("net.lantetix.ETStarCN.TabName", tabName)
            return this
        }
    }
}
