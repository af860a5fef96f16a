package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeParticipantSource {

    /**
     * Returns all participants as one list inside a Single.
     */
    fun loadParticipants(): Single<List<NEParticipantBean>>

}
