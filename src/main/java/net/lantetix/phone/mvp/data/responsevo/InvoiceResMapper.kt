/*
 * Converts an invoice resources response into an InvoiceResBean, requiring both image fields.
 */
@file:JvmName("InvoiceResMapper")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.InvoiceResBean

fun InvoiceResourcesRespVo.toInvoiceRes(): InvoiceResBean {
    return InvoiceResBean(noPrizeImg!!, prizeImg!!)
}
