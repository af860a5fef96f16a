/*
 * Binds a VideoBean to one row of an event video list: cover, participant avatar with badge, name,
 * subtitle, rank, vote counts, and the vote, comment and share buttons. bindData does the full
 * bind. onBindData handles partial updates keyed by payload values. onRecycled clears images,
 * texts and listeners so a reused row shows nothing stale. The listeners and the vote and badge
 * sources are mutable fields set from outside, and binds read them at that moment, so assign them
 * before rows are bound.
 */
package net.lantetix.phone.widget

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.VoteUtils
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.divider.DataAdapter

class EventVideoHolder(
        itemView: View, private val imageLoader: ImageLoader) : DataAdapter.BaseViewHolder<VideoBean>(itemView) {
    /**
     * Receives onSelect with this row's view and data when a partial bind carries payload 2.
     */
    var bindListener: EventVideoView.OnVideoSelectListener? = null
    /**
     * Target of participant, comment and share clicks; it is read at click time, so it can be
     * replaced after binding.
     */
    var actionListener: ParticipantCallbacks.ParticipantListener? = null
    /**
     * Also supplies the vote count status and vote info used for counts, text color and ranking,
     * and receives the participant picked by the vote button.
     */
    var voteInfoProvider: ParticipantCallbacks.ParticipantSource? = null // for showing vote button

    /**
     * Queried on full binds and on payload 3 for the avatar's badge URL.
     */
    var badgeProvider: BadgeProvider? = null

    private val coverImage: ImageView
    private val participantView: NEventParticipantView
    private val rankText: TextView
    private val nameText: TextView
    private val nicknameText: TextView
    private val voteContainer: ViewGroup
    private val totalVotesText: EventVotesText
    private val lantetixVotesText: EventVotesText
    private val mentorVotesText: EventVotesText
    private val voteButton: ImageButton
    private val commentButton: View
    private val shareButton: View
    /**
     * Used for vote counts whose configured color is missing or white.
     */
    private val goldColor: Int
    private val tenThousandSuffix: String
    /**
     * Looks up every child view once so binds reuse them; the badge starts disabled and
     * bindParticipant turns it on per participant.
     */
    init {
        coverImage = itemView.findViewById(R.id.event_cover)
        participantView = itemView.findViewById(R.id.event_participant_image)
        rankText = itemView.findViewById(R.id.participant_rank)
        nameText = itemView.findViewById(R.id.event_participant_name)
        nicknameText = itemView.findViewById(R.id.event_participant_nickname)
        voteContainer = itemView.findViewById(R.id.event_vote_container)
        totalVotesText = itemView.findViewById(R.id.event_vote_total_count)
        lantetixVotesText = itemView.findViewById(R.id.event_vote_lantetix_count)
        mentorVotesText = itemView.findViewById(R.id.event_vote_mentor_count)
        voteButton = itemView.findViewById(R.id.event_vote_button)
        commentButton = itemView.findViewById(R.id.event_comment_button)
        shareButton = itemView.findViewById(R.id.event_share_button)

        val context: Context = itemView.context
        goldColor = ContextCompat.getColor(context, R.color.event_gold)
        tenThousandSuffix = ProviderRegistry.stringRes.getString(R.string.digits_ten_thousand)
        participantView.setBadgeEnable(false)
        totalVotesText.applyLabelStyle(false)
        lantetixVotesText.applyLabelStyle(false)
        mentorVotesText.applyLabelStyle(false)
    }

    /**
     * Forwards the click with the current adapter position to the base class's itemClickListener,
     * doing nothing when none is set.
     */
    override fun onClick(view: View) {
        val clickListener = itemClickListener
        if(clickListener!=null) {
            clickListener.onItemClick(view, adapterPosition)
        }
    }

    /**
     * Comment and share get listeners and become visible only for a non-blank share link;
     * otherwise they are INVISIBLE and keep their layout space.
     */
    override fun bindData(data: VideoBean) {
        Logger.logDebug(TAG, "[" + EventVideoView.TAG + "] bindData(" + adapterPosition + "): " + data)
        participantView.setBadgeUrl(badgeProvider?.getBadgeUrl())
        participantView.setBadgeUrl(badgeProvider?.getBadgeUrl())
        val participantBean = data.participant
        loadCover(data.img)
        bindParticipant(data.participant)
        bindVoteButton(participantBean)
        bindVoteCounts(participantBean)
        if(!data.shareLink.isBlank()) {
            commentButton.setOnClickListener(object:View.OnClickListener {
                override fun onClick(v: View?) {
                    actionListener?.onCommentClicked(data)
                }
            })
            shareButton.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View) {
                    val actionListener = actionListener
                    if (actionListener != null) {
                        actionListener.onShareClicked(data)
                    }
                }
            })
        }
        val visibility = if(!data.shareLink.isBlank()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        commentButton.visibility = visibility
        shareButton.visibility = visibility
    }

    /**
     * Only payload values 2 and 3 are acted on, and a payload holding both triggers both; any
     * other payload leaves the row unchanged.
     */
    override fun onBindData(data: VideoBean, payload: List<Any>) {
        Logger.logDebug(TAG, "[" + EventVideoView.TAG + "][bindData] pos: " + adapterPosition + ", payload: " + payload)
        if (payload.contains(2)) {
            val listener = bindListener
            if(listener!=null) {
                listener.onSelect(itemView, data)
            }
        }
        if (payload.contains(3)) {
            participantView.setBadgeUrl(badgeProvider?.getBadgeUrl())
        }
    }

    /**
     * Undoes bindData. It cancels pending loads through the loader before nulling drawables,
     * empties texts, disables the badge, and drops the participant, vote, comment and share
     * listeners so a reused row cannot call back with old data.
     */
    override fun onRecycled() {
        super.onRecycled()
        Logger.logDebug(TAG, "[" + EventVideoView.TAG + "][onUnbindData] pos: " + adapterPosition)
        participantView.setBadgeEnable(false)
        nameText.text = null
        nicknameText.text = null
        rankText.text = null
        imageLoader.clear(coverImage)
        coverImage.setImageDrawable(null)
        imageLoader.clear(participantView)
        participantView.setImageDrawable(null)
        participantView.setOnClickListener(null)
        voteButton.setOnClickListener(null)
        commentButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)
    }

    /**
     * Shows the button only when VoteUtils.canParticipantVote accepts the provider's status and
     * this participant, otherwise INVISIBLE; the icon URL stays null when the provider or its vote
     * info is missing.
     */
    private fun bindVoteButton(participantBean: NEParticipantBean?) {
        val status = voteInfoProvider?.getVoteCount()
        if (VoteUtils.canParticipantVote(status, participantBean)) {
            voteButton.visibility = View.VISIBLE
            var iconBtnUrl: String? = null
            val voteInfoProvider = voteInfoProvider
            if(voteInfoProvider!=null) {
                val voteInfo = voteInfoProvider.getVoteInfo()
                if(voteInfo!=null) {
                    iconBtnUrl = voteInfo.imgBtnUrl
                }
            }
            VoteUtils.loadVoteButtonImage(imageLoader, voteButton, iconBtnUrl)
            // A click hands the participant to the vote info source; a null participant leaves the
            // provider untouched.
            voteButton.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    if (participantBean == null) {
                        DirectBlockRunner()
                    } else {
                        this@EventVideoHolder.voteInfoProvider?.setParticipant(participantBean)
                        NoopBlockRunner()
                    }
                }
            })
        } else {
            voteButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Needs non-null votes, a votable status and VoteUtils.hasVotes; otherwise the container is
     * GONE and takes no space, unlike the INVISIBLE buttons.
     */
    private fun bindVoteCounts(participantBean: NEParticipantBean?) {
        val status = voteInfoProvider?.getVoteCount()
        val votes = participantBean?.votes
        if (votes != null && VoteUtils.isVotable(status) && VoteUtils.hasVotes(votes)) {
            voteContainer.visibility = View.VISIBLE
            // A missing color becomes white and white becomes goldColor, so both a missing color
            // and an explicit white give gold, while any other color is used as given.
            var textColor = voteInfoProvider?.getVoteInfo()?.textColor
            if(textColor==null) {
                textColor = Color.WHITE
            }
            if (textColor == Color.WHITE) {
                textColor = goldColor
            }
            val t_textColor = textColor as Int
            totalVotesText.setCountTextColor(t_textColor)
            lantetixVotesText.setCountTextColor(t_textColor)
            mentorVotesText.setCountTextColor(t_textColor)

            // All three views get their color and count before any refreshIfDirty call.
            totalVotesText.setCount(formatCount(votes.votes))
            lantetixVotesText.setCount(formatCount(votes.etVotes))
            mentorVotesText.setCount(formatCount(votes.mentorVotes))

            totalVotesText.refreshIfDirty()
            lantetixVotesText.refreshIfDirty()
            mentorVotesText.refreshIfDirty()
        } else {
            voteContainer.visibility = View.GONE
        }
    }

    /**
     * Delegates to AppUtils.formatCount with the suffix string read in init.
     */
    private fun formatCount(count: Int): String {
        return AppUtils.formatCount(count, tenThousandSuffix)
    }

    /**
     * The cover is center-cropped, and one color serves as both placeholder and error image.
     * thumbnail(0.2f) makes Glide first show a load at a fifth of the target size.
     */
    private fun loadCover(url: String) {
        val options = com.bumptech.glide.request.RequestOptions()
                .centerCrop()
                .skipMemoryCache(false)
                .placeholder(R.color.common_b1)
                .error(R.color.common_b1)
        imageLoader.load(url)
                .apply(options)
                .thumbnail(0.2f)
                .into(coverImage)
    }

    /**
     * Clearing first keeps a reused row from showing the previous participant's picture while
     * loading or when the new icon is blank.
     */
    private fun bindParticipant(participantBean: NEParticipantBean?) {
        participantView.setImageDrawable(null)
        if (participantBean == null) {
            DirectBlockRunner()
        } else {
            participantView.setBadgeEnable(participantBean.isAdvance)
            // A blank icon is not loaded. Otherwise the decoded resource is disk-cached and
            // hardware bitmaps are disallowed.
            if (!participantBean.icon.isBlank()) {
                val options = com.bumptech.glide.request.RequestOptions()
                        .disallowHardwareConfig()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                imageLoader.load(participantBean.icon)
                        .apply(options)
                        .into(participantView)
            }
            nameText.text = participantBean.title
            nicknameText.text = participantBean.subtitle

            participantView.setOnClickListener(ParticipantClickListener(participantBean, this))

            // show ranking
            val status = voteInfoProvider?.getVoteCount()
            // Rank text is written only for an active status; otherwise it is left as is.
            if (VoteUtils.isActiveStatus(status)) {
                rankText.text = itemView.context.getString(R.string.event_participant_ranking, participantBean.rankingText)
            }
            NoopBlockRunner()
        }
    }

    /**
     * Reads actionListener from the holder on each click, so a listener assigned after binding
     * still receives it.
     */
    private class ParticipantClickListener(private val bean: NEParticipantBean,
                                           private val holder: EventVideoHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            holder.actionListener?.onParticipantClicked(bean)
        }
    }
    companion object {
        private val TAG = EventVideoHolder::class.java.simpleName
    }
}
