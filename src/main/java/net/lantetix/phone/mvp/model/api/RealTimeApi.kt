/*
 * Declares an Rx fetch that emits the list of real-time items.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.RealTimeBean

interface RealTimeApi {
    fun fetchRealTimeItems(): Single<List<RealTimeBean>>
}
