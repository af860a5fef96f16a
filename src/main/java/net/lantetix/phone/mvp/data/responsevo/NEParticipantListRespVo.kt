package net.lantetix.phone.mvp.data.responsevo

/**
 * 活動參賽者列表. A missing "participants" key stays null.
 */
class NEParticipantListRespVo : BaseRespVo() {

    var participants: List<NEParticipants>? = null

    /**
     * One participant of the list; same fields as [NEParticipantRespVo].
     */
    class NEParticipants : NEParticipantRespVo()
}
