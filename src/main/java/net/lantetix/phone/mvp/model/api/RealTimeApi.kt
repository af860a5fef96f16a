package net.lantetix.phone.mvp.model.api

import io.c.p
import net.lantetix.phone.mvp.data.bean.RealTimeBean

interface RealTimeApi {
    /**
     * Returns the real-time items as RealTimeBean values.
     */
    fun getRealTimeList(): p<List<RealTimeBean>>
}
