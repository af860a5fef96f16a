package net.lantetix.phone.mvp.contract

import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean

interface NeInfoSource {

    fun loadNeInfo(): io.c.p<NEInfoBean>

    /**
     * Live info is a list, while loadNeInfo returns a single bean.
     */
    fun loadLiveInfo():io.c.p<List<NELiveInfoBean>>

}
