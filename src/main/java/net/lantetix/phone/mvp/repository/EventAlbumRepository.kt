package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.bean.assignRankings
import net.lantetix.phone.mvp.model.FavoriteStore
import net.lantetix.phone.mvp.model.FollowModel
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi
import net.lantetix.phone.mvp.contract.NeVideoSource

internal class EventAlbumRepository(
  logTag: String,
  private val eventId: Long,
  private val participantId: Long,
  private val eventApiModel: NewsEventApi = EventApi(EventAlbumRepository::class.java.simpleName),
  private val eventModel: FavoriteStore = FollowModel(EventAlbumRepository::class.java.simpleName)
) : BaseRepository(logTag), NeVideoSource {

  override fun loadVideos(): Single<List<VideoBean>> {
    return eventApiModel.getEventVideos(eventId, participantId)
        .map { it.videoList }
  }

  override fun loadParticipant(): Single<NEParticipantBean> {
    // Rankings are assigned across the full list before the lookup, so the rank reflects every
    // participant. Fails with NoSuchElementException when participantId is absent.
    return eventApiModel.getParticipants(eventId)
        .map { list -> list.assignRankings(); list.first { it.id == participantId } }
  }

  /**
   * True when the (eventId, participantId) pair is held in eventModel. follow adds the pair and
   * unfollow removes it.
   */
  override fun isFollowed(): Boolean = eventModel.contains(eventId, participantId)

  override fun follow() {
    eventModel.add(eventId, participantId)
  }

  override fun unfollow() {
    eventModel.remove(eventId, participantId)
  }
}
