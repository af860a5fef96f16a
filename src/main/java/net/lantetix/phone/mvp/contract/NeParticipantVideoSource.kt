/*
 * Declares how participants and videos are joined: videos load by participant id, singly or as a
 * list, while toParticipant and mergeVideo convert between the two beans synchronously.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface NeParticipantVideoSource {

    /**
     * Returns a new list with one rebuilt participant per input participant.
     */
    fun mapParticipants(participants: List<NEParticipantBean>): List<NEParticipantBean>

    fun loadVideo(participantId: Long): Single<VideoBean>

    /**
     * Takes the same Long id as loadVideo but yields a list.
     */
    fun loadVideosFor(participantId: Long): Single<List<VideoBean>>

    fun loadParticipantsWithVideo(): Single<List<NEParticipantBean>>

    fun toParticipant(video: VideoBean): NEParticipantBean

    fun mergeVideo(participant: NEParticipantBean, video: VideoBean): VideoBean

}
