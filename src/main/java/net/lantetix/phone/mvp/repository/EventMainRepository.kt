/*
 * Serves one event's info and live entries from the event API for a fixed event id, handing the
 * API Singles on to the caller.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.mvp.contract.NeInfoSource
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi

class EventMainRepository(
    logTag: String,
    private val eventId: Long,
    private val eventApiModel: NewsEventApi = EventApi(EventMainRepository::class.java.simpleName)
) : BaseRepository(logTag), NeInfoSource {

    override fun loadNeInfo(): Single<NEInfoBean> {
        return eventApiModel.getEventInfo(eventId)
    }

    override fun loadLiveInfo(): Single<List<NELiveInfoBean>> {
        // Drops live entries tagged with another event id, then sorts the rest by NELiveInfoBean's
        // own ordering, which the language requires to be Comparable.
        return eventApiModel.getLiveInfos(eventId).map { list ->
            list.filter { it.eventId == eventId }.sorted()
        }
    }
}
