package net.lantetix.phone.mvp.contract

import net.lantetix.phone.mvp.data.bean.NEParticipantBean

interface NeParticipantRepo {

    /**
     * Returns the participant list as one list inside a p.
     */
    fun loadParticipantList(): io.c.p<List<NEParticipantBean>>

}
