/*
 * Shows the participants of a topic vote in a RecyclerView, ordered either by vote count or by
 * their sort value. The host supplies vote settings through setVoteData and a button listener
 * through setItemListener. voteType picks the row layout, and voteInfo supplies the badge, the
 * button images and the colours. swapData and updateSortMode normalise the sort mode and reorder
 * the list before handing it to the base adapter. The plain holder binds the text, avatar and
 * share button through the shared imageLoader, and the votable holder adds ranking, a vote button
 * and a vote count on top.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.NEVotesBean
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.VoteUtils
import net.lantetix.phone.widget.NEventParticipantView
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 *
 * 專題投票參賽者Adapter
 */
class EventParticipantAdapter(imageLoader: ImageLoader) : BaseImageAdapter<NEParticipantBean, EventParticipantAdapter.ParticipantViewHolder>(imageLoader) {

    /**
     * 1 or 2 gives the votable row and any other value, or null, gives the plain one; it is also
     * passed to VoteUtils to decide whether the vote button shows.
     */
    private var voteType: Int? = null
    /** 專題投票資訊  */
    private var voteInfo: NEInfoBean.NEVoteInfoBean? = null
    /** 投票與分享按鈕listener  */
    private var itemListener: ItemActionListener? = null
    /** 排序模式: 0 依票數, 1 依排序值  */
    private var sortMode: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createParticipantViewHolder(parent, viewType)
    }

    /**
     * The type depends only on voteType, so every row in the list uses the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (voteType) {
            1, 2 -> DataAdapter.ItemType.ITEM_TYPE_PARTICIPANT_VOTE.ordinal
            else -> DataAdapter.ItemType.ITEM_TYPE_PARTICIPANT.ordinal
        }
    }

    /**
     * createParticipantViewHolder copies the listener into each holder once, so holders that
     * already exist keep the previous one.
     */
    fun setItemListener(listener: ItemActionListener?) {
        this.itemListener = listener
    }

    fun createParticipantViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: ParticipantViewHolder
        if (viewType == DataAdapter.ItemType.ITEM_TYPE_PARTICIPANT_VOTE.ordinal) {
            val view = inflater.inflate(R.layout.list_item_event_participant_votable, parent, false)
            holder = VotableParticipantViewHolder(view);
        } else {
            val view = inflater.inflate(R.layout.list_item_event_participant, parent, false)
            holder = ParticipantViewHolder(view)
        }
        holder.setItemClickListener(onItemClickListener)
        holder.listener = itemListener
        return holder
    }

    /**
     * Normalises sortMode first, so the initial -1 becomes 1, then passes a sorted copy rather
     * than the given list.
     */
    override fun swapData(list: List<NEParticipantBean>?) {
        applySortMode(sortMode)
        super.swapData(sortParticipants(list))
    }

    /**
     * Stores the values without notifying the adapter; the badge URL is read only when a holder is
     * created, while button URLs and colours are read on each bind.
     */
    fun setVoteData(type: Int?, info: NEInfoBean.NEVoteInfoBean?) {
        voteType = type
        voteInfo = info
    }

    /**
     * Re-sorts the current items only when the normalised mode changes; starting from -1, a call
     * with 1 sets 1 and re-sorts, and a second call with 1 does nothing.
     */
    fun updateSortMode(mode: Int) {
        val old = sortMode
        applySortMode(mode)
        if (sortMode != old) {
            swapData(items)
        }
    }

    /**
     * -1 and 1 map to 1 (by sort value) and every other value maps to 0 (by votes).
     */
    private fun applySortMode(mode: Int) {
        sortMode = when (mode) {
            -1, 1 -> 1
            else -> 0
        }
    }

    /**
     * Null or empty input is returned unchanged. Both orders are descending and stable, so ties
     * keep their input order; a missing votes entry counts as 0, so votes 5, missing and 12 come
     * out as 12, 5, missing.
     */
    private fun sortParticipants(list: List<NEParticipantBean>?): List<NEParticipantBean>? {
        if (list == null || list.isEmpty()) {
            return list
        }
        return if (sortMode == 0) {
            list.sortedByDescending { it.votes?.votes ?: 0 }.toMutableList()
        } else {
            list.sortedByDescending { it.sort }.toMutableList()
        }
    }

    companion object {

        private val TAG = EventParticipantAdapter::class.java.simpleName
    }

    open inner class ParticipantViewHolder constructor(itemView: View)
        : DataAdapter.BaseViewHolder<NEParticipantBean>(itemView) {

        var listener: ItemActionListener? = null
        private val idView: TextView
        private val avatarView: NEventParticipantView
        private val nameView: TextView
        private val nicknameView: TextView
        private val shareButton: ImageButton

        init {
            idView = itemView.findViewById(R.id.participant_id) as TextView
            avatarView = itemView.findViewById(R.id.avatar) as NEventParticipantView
            nameView = itemView.findViewById(R.id.name) as TextView
            nicknameView = itemView.findViewById(R.id.nickname) as TextView
            shareButton = itemView.findViewById(R.id.share_button) as ImageButton

            // The click handlers read adapterPosition when the click happens, so they report the
            // row's current position.
            itemView.setOnClickListener { view -> onItemClickListener?.onItemClick(view, adapterPosition) }
            shareButton.setOnClickListener { listener?.onShareClick(adapterPosition) }
            // Applied once per holder, so a later change to voteInfo does not reach holders that
            // already exist.
            voteInfo?.imgAdvanceUrl?.let { avatarView.setBadgeUrl(it) }
            avatarView.invalidate()
        }

        override fun bindData(data: NEParticipantBean) {
            val id = AppUtils.padLeft('0', 3, data.displayNo)
            idView.text = itemView.context.getString(R.string.event_ids, id)
            avatarView.setBadgeEnable(data.isAdvance)
            imageLoader.load(data.icon).apply(
                    RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            ).into(avatarView)
            nameView.text = data.title
            nicknameView.text = data.subtitle
            bindShareButton(data.shareLink)
        }

        /**
         * Cancels the image loads so a reused holder does not show another participant's avatar or
         * share icon.
         */
        override fun onRecycled() {
            idView.text = null
            imageLoader.clear(avatarView)
            imageLoader.clear(shareButton)
            nameView.text = null
            nicknameView.text = null
        }

        /**
         * A blank link removes the button from the layout. Otherwise the button stays INVISIBLE
         * but keeps its space until either load callback makes it VISIBLE, so it appears with the
         * loaded image or with btn_event_share as the error image.
         */
        private fun bindShareButton(link: String) {
            if (link.isBlank()) {
                shareButton.visibility = View.GONE
            } else {
                shareButton.visibility = View.INVISIBLE
                val url = voteInfo?.imgShareUrl ?: ""
                imageLoader.load(url).apply(
                        RequestOptions()
                                .skipMemoryCache(false)
                                .error(R.drawable.btn_event_share)
                ).listener({
                    shareButton.visibility = View.VISIBLE
                    false
                }, {
                    shareButton.visibility = View.VISIBLE
                    false
                }).into(shareButton)
            }
        }
    }


    /**
     * 可投票的參賽者ViewHolder
     */
    inner class VotableParticipantViewHolder constructor(itemView: View) : ParticipantViewHolder(itemView) {

        private val rankingView: TextView
        private val voteButton: ImageButton
        private val voteTitleView: TextView
        private val voteCountView: TextView

        init {
            rankingView = itemView.findViewById(R.id.ranking) as TextView
            voteButton = itemView.findViewById(R.id.vote_button) as ImageButton
            voteTitleView = itemView.findViewById(R.id.vote_title) as TextView
            voteCountView = itemView.findViewById(R.id.vote_count) as TextView

            voteButton.setOnClickListener { listener?.onVoteClick(adapterPosition) }
        }

        override fun bindData(data: NEParticipantBean) {
            super.bindData(data)
            rankingView.text = itemView.context.getString(R.string.event_participant_ranking,
                    data.rankingText)
            bindVoteButton(data)
            bindVoteCount(data.votes)
        }

        /**
         * Hiding the vote button leaves it hidden until the next bindVoteButton call decides its
         * visibility.
         */
        override fun onRecycled() {
            super.onRecycled()
            imageLoader.clear(voteButton)
            voteButton.visibility = View.GONE
        }


        private fun bindVoteButton(participant: NEParticipantBean) {
            // When voting is allowed, the button is hidden until its image loads, as the share
            // button is, with btn_event_vote_participant as the error image.
            if (VoteUtils.canParticipantVote(voteType, participant)) {
                voteButton.visibility = View.INVISIBLE
                val url = voteInfo?.imgBtnUrl ?: ""
                imageLoader.load(url).apply(
                        RequestOptions()
                                .skipMemoryCache(false)
                                .error(R.drawable.btn_event_vote_participant)
                ).listener({
                    voteButton.visibility = View.VISIBLE
                    false
                }, {
                    voteButton.visibility = View.VISIBLE
                    false
                }).into(voteButton)
            } else {
                voteButton.visibility = View.GONE
            }
        }

        private fun bindVoteCount(votes: NEVotesBean?) {
            var str: CharSequence? = null
            val totalVotes = votes?.votes ?: 0
            // Zero, negative or missing votes show the event_vote_to_me prompt instead of a count.
            if (totalVotes > 0) {
                val unit = itemView.context.getString(R.string.digits_ten_thousand)
                str = AppUtils.formatCount(totalVotes, unit)
            } else {
                str = itemView.context.getString(R.string.event_vote_to_me)
            }
            voteCountView.text = str
            // Colours are set only when voteInfo exists; otherwise a reused view keeps its earlier
            // colours.
            voteInfo?.let { info ->
                rankingView.setTextColor(info.textColor)
                voteTitleView.setTextColor(info.voteColor)
                voteCountView.setTextColor(info.voteColor)
            }
        }
    }

    /**
     * 投票與分享按鈕Listener
     */
    interface ItemActionListener {
        /**
         * 投票按鈕Click Callback
         */
        fun onVoteClick(position: Int)

        /**
         * 分享按鈕Click Callback
         */
        fun onShareClick(position: Int)
    }

}
