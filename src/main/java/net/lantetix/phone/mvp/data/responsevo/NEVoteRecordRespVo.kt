package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 投票記錄
 *
 */
class NEVoteRecordRespVo : BaseRespVo() {

    /**
     * 活動編號
     *
     */
    @SerializedName("e_id")
    var eId: Long? = null
        get() = field ?: 0

    /**
     * 可投總票數
     */
    var max: Int? = null
        get() = field ?: 0

    /**
     * 新聞會員編號
     *
     */
    var memberId: String? = null
        get() = field ?: ""

    /**
     * 投票編號
     *
     */
    @SerializedName("vote_id")
    var voteId: Long? = null
        get() = field ?: 0

    /**
     * 剩餘票數
     */
    var votes: Int? = null
        get() = field ?: 0
}
