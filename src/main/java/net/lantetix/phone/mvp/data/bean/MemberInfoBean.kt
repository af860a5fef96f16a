package net.lantetix.phone.mvp.data.bean

/**
 * 會員資料 as edited on the profile page. sex is the index of the chosen option; address is null
 * while none is set.
 */
data class MemberInfoBean(
    var name: String,
    var email: String,
    var nickName: String,
    var birthday: String,
    var sex: Int,
    var avatarUrl: String,
    var mobile: String,
    var isDefaultAvatar: Boolean,
    var address: AddressBean?
)
