package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 酷拉專區資訊 Query物件.
 *
 * @param eId 專區ID
 */
internal class NEInfoQueryVo(
		/** 專區ID */
		private val eId: Long
) : BaseQueryVo() {

	override fun getQueryParams(): HashMap<String, String> {
		val params = HashMap<String, String>(1)
		// The Long id is sent as its decimal string, so 42 becomes "42".
		params.put("e_id", eId.toString())
		return params
	}

}
