package net.lantetix.phone.mvp.data.responsevo

/**
 * A class that holds the response data after requesting a token for entering a chatroom.
 */
class MemberXChatRoomKeyRespVo {

    /**
     * Token for entering a chatroom.
     */
    var token: String? = null
        get() = field ?: ""

}
