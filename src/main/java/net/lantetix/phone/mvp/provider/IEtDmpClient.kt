/*
 * Declares the client for sending page, category, campaign, item and event records.
 * ProviderRegistry.dmpClient builds it as a DmpTracker and calls collectAdvertisingId() once
 * inside its lazy initializer, before any caller receives the instance.
 */
package net.lantetix.phone.mvp.provider

import net.lantetix.phone.mvp.data.requestvo.DmpReqVo

interface IEtDmpClient {

    val dmpId: String
    val userId: String

    fun getDmpPage(type: Long): String?

    fun updateItem(page: String?, type: String?, value: DmpReqVo.Page.Item)

    fun sendCampaign(page: String, value: DmpReqVo.Page.Campaign)

    fun sendCategory(page: String, value: DmpReqVo.Page.Category)

    fun sendItem(page: String?, type: String?, value: DmpReqVo.Page.Item)

    fun sendCategoryView(value: DmpReqVo.Page.Category)

    fun sendEvent(tag: String, value: String?)

    fun sendItemWithCategory(page: String, type: String?, category: String?, value: DmpReqVo.Page.Item)

    fun sendPage(value: String?)
}
