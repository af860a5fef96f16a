package net.lantetix.phone.mvp.data.responsevo

/**
 * 會員資訊 基本資訊 Response資料實體
 *
 * */
open class BaseMemberRespVo : BaseRespVo() {
    /**
     * 會員ID
     * */
    var memberId: String? = null
        get() = field ?: ""
    /**
     * 會員Token
     * */
    var token: String? = null
        get() = field ?: ""
}
