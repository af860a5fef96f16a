/*
 * Builds the list of bookmarked participants for one event. Ids from the favorite store are
 * matched against the full participant list from the event API, whose rankings are assigned over
 * the whole list before matching.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.assignRankings
import net.lantetix.phone.mvp.model.FollowModel
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi
import net.lantetix.phone.mvp.model.FavoriteStore
import net.lantetix.phone.mvp.contract.NeParticipantSource

internal class EventBookmarkRepository(
  logTag: String,
  private val eventId: Long,
  private val eventApiModel: NewsEventApi = EventApi(EventBookmarkRepository::class.java.simpleName),
  private val eventModel: FavoriteStore = FollowModel(EventBookmarkRepository::class.java.simpleName)
) : BaseRepository(logTag), NeParticipantSource {

  /**
   * getIds runs when loadParticipants is called, not on subscription. Stored ids without a
   * matching participant are dropped, e.g. stored [7, 3, 9] with 9 absent gives participants 3
   * then 7.
   */
  override fun loadParticipants(): Single<List<NEParticipantBean>> {
    return Single.just(eventModel.getIds(eventId))
        .zipWith(fetchParticipants(), { ids, all ->
          // 依收藏編號的順序找出對應的參賽者，最後反轉順序
          ids.mapNotNull { id -> all.firstOrNull { it.id == id } }.reversed()
        })
  }

  private fun fetchParticipants(): Single<List<NEParticipantBean>> {
    return eventApiModel.getParticipants(eventId).doOnSuccess {
      it.assignRankings()
    }
  }
}
