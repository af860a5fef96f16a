package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeParticipantRepo {

    /**
     * Returns the participant list as one list inside a Single.
     */
    fun loadParticipantList(): Single<List<NEParticipantBean>>

}
