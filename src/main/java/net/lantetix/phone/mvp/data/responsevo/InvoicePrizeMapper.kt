/*
 * Maps invoice prize responses to InvoicePrizeBean types. toInvoiceList runs each invoice through
 * toInvoice, which reads the required codes and redemption times with !! and attaches the optional
 * prize table, where each absent prize tier stays null. It also splits invoYm into a year, a
 * zero-based month and the month as written.
 */
@file:JvmName("InvoicePrizeMapper")

package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean
import net.lantetix.phone.util.TimeUtils

fun GetInvoiceInfoRespVo.PrizeItemRespVo.toPrizeItem(): InvoicePrizeBean.PrizeItemBean {
    return InvoicePrizeBean.PrizeItemBean(
        amt!!,
        msg!!
    )
}

fun GetInvoiceInfoRespVo.PrizeRespVo.toPrizeInfo(): InvoicePrizeBean.PrizeInfoBean {
    return InvoicePrizeBean.PrizeInfoBean(
        superPrize?.toPrizeItem(),
        spcPrize?.toPrizeItem(),
        firstPrize?.toPrizeItem(),
        secondPrize?.toPrizeItem(),
        thirdPrize?.toPrizeItem(),
        fourthPrize?.toPrizeItem(),
        fifthPrize?.toPrizeItem(),
        sixthPrize?.toPrizeItem()
    )
}

fun GetInvoiceInfoRespVo.InvoiceRespVo.toInvoice(): InvoicePrizeBean.InvoiceBean {
    // When invoIm is null, all three values stay 0.
    var year = 0
    var month = 0
    var monthValue = 0
    // invoYm holds a three-digit year followed by a two-digit month; month is zero-based
    invoYm?.let {
        try {
            // For example, invoYm "11203" gives year 112, monthValue 3 and month 2.
            year = it.substring(0, 3).toInt()
            monthValue = it.substring(3, 5).toInt()
            month = monthValue - 1
        } catch (e: IndexOutOfBoundsException) {
            month = 0
            monthValue = 0
        } catch (e: NumberFormatException) {
            month = 0
            monthValue = 0
        }
    }
    return InvoicePrizeBean.InvoiceBean(
        code!!,
        TimeUtils.toMillis(redeemStartSec!!),
        TimeUtils.toMillis(redeemEndSec!!),
        superPrizeNo!!,
        spcPrizeNo!!,
        firstPrizeNo!!,
        sixthPrizeNo!!,
        prize?.toPrizeInfo(),
        year,
        month,
        monthValue
    )
}

fun GetInvoiceInfoRespVo.toInvoiceList(): List<InvoicePrizeBean.InvoiceBean> {
    return invoice!!.toInvoiceBeans()
}

private fun Iterable<GetInvoiceInfoRespVo.InvoiceRespVo>.toInvoiceBeans(): List<InvoicePrizeBean.InvoiceBean> {
    return map {
        it.toInvoice()
    }
}
