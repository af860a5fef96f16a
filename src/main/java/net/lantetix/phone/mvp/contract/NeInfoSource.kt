/*
 * Declares two loaders: one for the info bean and one for a list of live-info beans.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean

interface NeInfoSource {

    fun loadNeInfo(): Single<NEInfoBean>

    fun loadLiveInfo():Single<List<NELiveInfoBean>>

}
