/*
 * Loads one event's participant list from the event API and runs the ranking step on it before
 * subscribers receive it.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.contract.NeParticipantRepo
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.initRanking
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi

class EventParticipantRepository(
    logTag: String,
    private val eventId: Long,
    private val eventApiModel: NewsEventApi = EventApi(EventParticipantRepository::class.java.simpleName)
) : BaseRepository(logTag),
    NeParticipantRepo {

    override fun loadParticipantList(): Single<List<NEParticipantBean>> {
        return eventApiModel.getParticipants(eventId)
            .doOnSuccess {
                // doOnSuccess passes the same list instance downstream, so whatever initRanking
                // sets on it is what subscribers see.
                it.initRanking()
            }
    }
}
