/*
 * Feeds one event's player view: it loads ranked participants and videos from the event API and
 * builds participant and video beans locally. The local builders start from an empty response
 * object that carries only an id. They run it through the response converters and then copy
 * selected fields back on. mergeVideo decides whether a video still belongs to the chosen
 * participant or is swapped for an empty one.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.contract.NeParticipantVideoSource
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.initRanking
import net.lantetix.phone.mvp.data.responsevo.NEParticipantConverter
import net.lantetix.phone.mvp.data.responsevo.NEParticipantListRespVo
import net.lantetix.phone.mvp.data.responsevo.NEVideoListConverter
import net.lantetix.phone.mvp.data.responsevo.NEVideosRespVo
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi

class EventPlayerRepository(
    logTag: String,
    private val eventId: Long,
    private val eventApiModel: NewsEventApi = EventApi(EventPlayerRepository::class.java.simpleName)
) : BaseRepository(logTag), NeParticipantVideoSource {
    override fun loadParticipantsWithVideo(): Single<List<NEParticipantBean>> {
        return eventApiModel.getParticipants(eventId)
            .doOnSuccess { it.initRanking() }
    }

    // Rebuilds each participant from its id only, keeping votes, videos and ranking text
    override fun mapParticipants(participantList: List<NEParticipantBean>): List<NEParticipantBean> {
        // Output keeps the input order and size. Every field other than id and the three copied
        // fields takes whatever the converter produces from an otherwise empty response.
        return participantList.map { participantBean ->
            NEParticipantListRespVo.NEParticipants()
                .apply {
                    id = participantBean.id
                }
                .let { respVo ->
                    NEParticipantConverter.convertParticipant(respVo)
                }.apply {
                    this.votes = participantBean.votes
                    this.videoList = participantBean.videoList
                    this.rankingText = participantBean.rankingText
                }
        }
    }

    override fun loadVideosFor(videoId: Long): Single<List<VideoBean>> {
        return eventApiModel.getEventVideos(eventId, videoId)
            .map {
                // Only the response's videoList is emitted; the other fields of the response are
                // dropped.
                it.videoList
            }
    }

    override fun loadVideo(videoId: Long): Single<VideoBean> {
        return eventApiModel.getEventVideo(eventId, videoId)
    }

    override fun toParticipant(video: VideoBean): NEParticipantBean {
        return NEParticipantListRespVo.NEParticipants()
            .apply {
                // A video without a participant gives a null id here.
                id = video.participant?.id
            }
            .let { respVo ->
                NEParticipantConverter.convertParticipant(respVo)
            }.apply {
                // The built participant holds exactly this one video.
                this.videoList = listOf(video)
            }
    }

    override fun mergeVideo(participant: NEParticipantBean, defaultVideo: VideoBean): VideoBean {
        // Example: participant id 5 with a default video of participant 7, or of no participant,
        // gives a new empty video whose participant is a copy of 5. Equal ids return defaultVideo
        // itself.
        return if (participant.id != defaultVideo.participant?.id) {
            // 從之前的參賽者转向另一個参赛者的傳入video
            return NEVideoListConverter.convertVideo(NEVideosRespVo.NEVideo())
                .apply { this.participant = participant.copy() }
        } else {
            defaultVideo
        }
    }

}
