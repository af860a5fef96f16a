package net.lantetix.phone.mvp.data.bean

/**
 * Member id and token, sent as JSON (encrypted) in the member cookie.
 */
data class MemberAuthBean(
    val memberId: String,
    val memberToken: String
)
