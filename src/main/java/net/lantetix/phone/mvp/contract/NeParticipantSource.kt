package net.lantetix.phone.mvp.contract

import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeParticipantSource {

    /**
     * Returns all participants as one list inside a p.
     */
    fun loadParticipants(): io.c.p<List<NEParticipantBean>>

}
