package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 送出投票結果
 *
 */
class NEVoteResultRespVo : BaseRespVo() {

    /**
     * 活動編號
     *
     */
    @SerializedName("e_id")
    var eId: Long? = null
        get() = field ?: 0

    /**
     * 新聞會員編號
     *
     */
    var memberId: String? = null
        get() = field ?: ""

    /**
     * 參賽隊伍編號
     *
     */
    @SerializedName("part_id")
    var partId: Long? = null
        get() = field ?: 0

    /**
     * 投票編號
     *
     */
    @SerializedName("vote_id")
    var voteId: Long? = null
        get() = field ?: 0
}
