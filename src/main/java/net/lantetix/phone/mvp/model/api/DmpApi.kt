/*
 * Declares one report call; it returns nothing, so callers get no result.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.requestvo.DmpReqVo

interface DmpApi {

    fun sendDmpReport(dmpReqVo: DmpReqVo)
}
