package net.lantetix.phone.util

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NEVotesBean

/**
 * Vote status checks shared by the event screens. The status is the one VoteModel computes:
 * 1 = voting open, 2 = results only, anything else (or null) = no vote.
 */
object VoteUtils {

    /** Voting is open right now. */
    fun isActiveStatus(status: Int?): Boolean = status == 1

    /** There is a vote whose counts can be shown: open or finished. */
    fun isVotable(status: Int?): Boolean = status == 1 || status == 2

    /** The vote button is offered only while voting is open and the participant may get a vote. */
    fun canParticipantVote(status: Int?, participant: NEParticipantBean?): Boolean =
        isActiveStatus(status) && participant != null && participant.canVote

    /** At least one of the three counts is positive. */
    fun hasVotes(votes: NEVotesBean): Boolean = votes.votes > 0 || votes.etVotes > 0 || votes.mentorVotes > 0

    /** Loads the event's vote button image, falling back to the bundled button. */
    fun loadVoteButtonImage(imageLoader: ImageLoader, button: ImageView, url: String?) {
        imageLoader.load(url ?: "")
            .apply(RequestOptions().error(R.drawable.btn_event_vote_participant))
            .into(button)
    }
}
