package net.lantetix.phone.mvp.data.bean

/**
 * 活動資訊 (news event info). ad2Time is in seconds; voteInfo is null for events without voting.
 */
data class NEInfoBean(
    var id: Long,
    var title: String,
    var img: String,
    var linkUrl: String,
    var video: String,
    var ad2Code: String,
    var ad2Time: Long,
    var tabs: List<NETabBean>,
    var voteInfo: NEVoteInfoBean?
) {

    /**
     * 票選設定. max is the number of votes a member has per day; startTime and endTime bound the
     * voting period. The colors are resolved color ints. imgAdvanceUrl is null when no advance
     * badge image is set.
     */
    data class NEVoteInfoBean(
        var id: Long,
        var max: Int,
        var startTime: Long,
        var endTime: Long,
        var isRepeat: Boolean,
        var referText: String,
        var referUrl: String,
        var referStore: String,
        var imgAdvanceUrl: String?,
        var imgShareUrl: String,
        var imgBtnUrl: String,
        var imgLiveUrl: String,
        var textColor: Int,
        var voteColor: Int
    )
}
