package net.lantetix.phone.widget.bar

import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Groups the data source and listener contracts; ParticipantHolder calls onPageSelected with 3 for
 * a move to a lower index and 4 otherwise.
 */
interface ParticipantCallbacks {

    /**
     * supplies participant data to the event video view
     */
    interface ParticipantSource {
        //setter
        fun setParticipant(participant: NEParticipantBean)
        //get participant vote info
        fun getVoteInfo(): NEInfoBean.NEVoteInfoBean?

        // vote count of the participant
        fun getVoteCount(): Int?

    }

    /**
     * callbacks from the event video view
     */
    interface ParticipantListener {
        /**
         * when a participant is bound
         */
        fun onParticipantBound(participant: NEParticipantBean)

        /**
         * when a participant is unbound,
         * input data is same with [onParticipantBound]
         */
        fun onParticipantUnbound(participant: NEParticipantBean)

        /**
         * when a video is selected
         */
        fun onVideoSelected(video: VideoBean)

        /**
         * when the current video changes to another one
         */
        fun onVideoChanged(oldVideo: VideoBean?, newVideo: VideoBean)

        /**
         * when the user turns the page, with the direction of the turn
         */
        fun onPageSelected(direction: Int)

        /**
         * when user clicks the video's comment button
         */
        fun onCommentClicked(video: VideoBean)

        /**
         * when user click participant
         */
        fun onParticipantClicked(participant: NEParticipantBean)

        /**
         * when user clicks the video's share button
         */
        fun onShareClicked(video: VideoBean)

        /**
         * An empty companion, so extensions can be declared on ParticipantListener.Companion.
         */
        companion object

        /**
         * when the player is ready and plays
         */
        fun onPlayerReady()
    }

}
