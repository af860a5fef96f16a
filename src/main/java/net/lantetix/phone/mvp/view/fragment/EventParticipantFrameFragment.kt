/*
 * Hosts the participant area of an event: a radio group picks which child list fills the list
 * container, and a text line shows the daily voting state. The event-wide view model is scoped to
 * the activity, so its eventId, eventStatus, unreadCount and eventInfo are shared with the host.
 * The frame's own view model is scoped to this fragment and observes its lifecycle. The radio
 * listener is attached before the default button is checked, so the first child is loaded by that
 * check; later selections replace the child only when its type changes, then report the page to
 * the view model.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IEventParticipantFrameViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantFrameViewModel
import net.lantetix.phone.util.Logger

class EventParticipantFrameFragment : Fragment() {

    companion object {
        private val TAG = EventParticipantFrameFragment::class.java.simpleName
    }

    private lateinit var viewModel: IEventParticipantFrameViewModel

    private lateinit var eventMainViewModel: IEventMainViewModel

    private lateinit var rankGroup: RadioGroup

    private lateinit var votesRankButton: RadioButton

    private lateinit var dailyVotesText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            val args = arguments ?: Bundle()

            // Scoped to the activity, so this returns the instance the host already holds rather
            // than a new one.
            eventMainViewModel = ViewModelProviders.of(it, BundleViewModelFactory(it.application, args, TAG))[EventMainViewModel::class.java]

            viewModel = ViewModelProviders.of(this, BundleViewModelFactory(it.application, args, TAG))[EventParticipantFrameViewModel::class.java]
            // Added here and removed in onDestroy, so the view model receives lifecycle events for
            // the fragment's whole life, not just its view's.
            lifecycle.addObserver(viewModel)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_participant_frame, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rankGroup = view.findViewById(R.id.rank_group)
        votesRankButton = view.findViewById(R.id.votes_rank)
        dailyVotesText = view.findViewById(R.id.daily_votes)

        setupRankGroup()

        dailyVotesText.setOnClickListener { viewModel.refresh() }

        // Both sources call the same update because the text depends on eventStatus and
        // unreadCount together; whichever changes, the line is redrawn from both current values.
        eventMainViewModel.eventStatus.observe(this, Observer { updateVoteState() })
        eventMainViewModel.unreadCount.observe(this, Observer { updateVoteState() })
    }

    override fun onDestroyView() {
        // The observers above use the fragment, not its view, as owner, so they would outlive the
        // view; removing them here keeps a recreated view from adding duplicates.
        eventMainViewModel.eventStatus.removeObservers(this)
        eventMainViewModel.unreadCount.removeObservers(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }

    private fun switchRankFragment(selectId: Int) {
        // Committing a transaction after the state is saved throws IllegalStateException, so the
        // switch is dropped and selectPage is not called either.
        if (activity == null || isStateSaved) {
            Logger.logDebug(TAG, "[replaceFragment] replace fragment fail, because activity is paused")
            return
        }
        val fragment = getCurrentFragment()

        // The two rank buttons share one child type, so moving between them keeps the existing
        // EventParticipantFragment and only selectPage tells them apart; the bookmark button swaps
        // in EventBookmarkFragment.
        when(selectId) {
            R.id.bookmark_btn -> if (fragment !is EventBookmarkFragment) {
                replaceFragment(EventBookmarkFragment())
            }
            R.id.ids_rank, R.id.votes_rank -> if (fragment !is EventParticipantFragment) {
                replaceFragment(EventParticipantFragment())
            }
        }
        viewModel.selectPage(selectId)
    }

    private fun replaceFragment(f: Fragment) {
        // Each new child gets the shared event id and the frame view model's current title under
        // these keys.
        f.arguments = Bundle(2).apply {
            putLong("net.lantetix.ETStarCN.EventId", eventMainViewModel.eventId)
            putString("net.lantetix.ETStarCN.TabName", viewModel.title)
        }
        childFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            replace(R.id.list_container, f)
            commit()
        }
    }

    private fun getCurrentFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.list_container)
    }

    private fun setupRankGroup() {
        rankGroup.setOnCheckedChangeListener { _, selectedId -> switchRankFragment(selectedId) }
        // Checking after the listener is attached fires switchRankFragment, which fills the empty
        // container with an EventParticipantFragment.
        rankGroup.check(R.id.ids_rank)
    }

    private fun updateVoteState() {
        val to = eventMainViewModel.eventStatus.value?.to
        Logger.logDebug(TAG, "[onVoteStateChanged] $to")
        // 1: voting is open, 2: voting is over, anything else: no vote
        when(to) {
            1 -> {
                // A null count, for example before unreadCount has a value, is not equal to 0, so
                // it takes the else branch.
                val availableVoteCount = eventMainViewModel.unreadCount.value
                Logger.logDebug(TAG, "[onVoteStateChanged] availableVoteCount $availableVoteCount")
                dailyVotesText.text = if (availableVoteCount == 0) {
                    resources.getString(R.string.event_daily_vote_done)
                } else {
                    // Shows the event's max, not the remaining count: with unreadCount 3 and max 5
                    // the string is formatted with 5. If eventInfo or voteInfo is still null, run
                    // yields null and the text is cleared.
                    eventMainViewModel.eventInfo.value?.voteInfo?.run {
                        resources.getString(R.string.event_daily_votes, max)
                    }
                }
                votesRankButton.visibility = View.VISIBLE
            }
            2 -> {
                dailyVotesText.text = resources.getString(R.string.event_vote_is_over)
                votesRankButton.visibility = View.VISIBLE
            }
            else -> {
                dailyVotesText.text = resources.getString(R.string.event_no_vote)
                // This branch also covers a null status, so the votes rank button stays hidden
                // until a status of 1 or 2 arrives.
                votesRankButton.visibility = View.GONE
            }
        }
    }
}
