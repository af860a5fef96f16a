/*
 * Base class for response objects that carries a return code and message, reading null as 0 and
 * empty text, and can mask code -3 through a flag.
 */
package net.lantetix.phone.mvp.data.responsevo

/**
 * 基礎的回應資料，定義所有回應資料都必須包含有的資訊。
 */
open class BaseRespVo {

    private var rtnCode: Int? = null
        get() = field ?: 0

    // 已顯示過停用對話框時，回傳碼 -3 視為 0
    val returnCode: Int
        get() = if(rtnCode == -3 && mIsInactiveDialogShown) 0 else rtnCode ?: 0

    var rtnMsg: String? = null
        get() = field ?: ""

    private var mIsInactiveDialogShown : Boolean = false

    /**
     * The flag only ever turns on and nothing clears it. Before this call returnCode reports a
     * received -3 as -3; from then on every read on this object gives 0.
     */
    fun inactiveShown() {
        mIsInactiveDialogShown = true
    }

    override fun toString(): String {
        return "BaseRespVo{" +
                "rtnCode=" + rtnCode +
                ", rtnMsg='" + rtnMsg + '\'' +
                '}'
    }

}
