/*
 * Builds the two query parameters for a beacon campaign request: the device identifier and the
 * collector IDs joined into one comma-separated value.
 */
package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 Beacon 活動查詢物件
 */
internal class BeaconCampaignQueryVo(
        /** 蒐集器 ID */
        val ids: List<Long>
        ,
        /** 設定裝置ID */
        val identifier: String
) : BaseQueryVo() {

    override fun getQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>(2)
        params.put(QUERY_KEY_DEVICE_ID, identifier)
        // Collector IDs [3, 7] become "3,7"; an empty list still sends the key, with an empty
        // value.
        params.put(QUERY_KEY_COLLECT, ids.joinToString(separator = COLLECT_SPLIT_SYMBOL))
        return params
    }

    companion object {
        /** 設定裝置ID */
        const val QUERY_KEY_DEVICE_ID = "device_id"

        /** 蒐集器 ID */
        const val QUERY_KEY_COLLECT = "collect"

        /** 蒐集器 ID 間的分隔 Symbol */
        const val COLLECT_SPLIT_SYMBOL = ","
    }
}
