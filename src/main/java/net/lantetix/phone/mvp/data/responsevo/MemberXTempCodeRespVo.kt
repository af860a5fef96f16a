package net.lantetix.phone.mvp.data.responsevo

/**
 * Class that contains info of a temporary authentication code value.
 */
class MemberXTempCodeRespVo {

    /**
     * Temporary authentication code.
     */
    var code: String? = null
        get() = field ?: ""

}
