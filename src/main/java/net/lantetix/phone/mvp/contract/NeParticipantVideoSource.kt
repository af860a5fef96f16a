package net.lantetix.phone.mvp.contract

import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface NeParticipantVideoSource {

    /**
     * Accepts a null list but always returns a non-null list.
     */
    fun mapParticipants(participants: List<NEParticipantBean>?): List<NEParticipantBean>

    fun loadVideo(participantId: Long): io.c.p<VideoBean>

    fun loadVideosFor(participantId: Long): io.c.p<List<VideoBean>>

    fun loadParticipantsWithVideo(): io.c.p<List<NEParticipantBean>>

    fun toParticipant(video: VideoBean): NEParticipantBean

    /**
     * Combines a participant and a video into a single VideoBean.
     */
    fun mergeVideo(participant: NEParticipantBean, video: VideoBean): VideoBean

}
