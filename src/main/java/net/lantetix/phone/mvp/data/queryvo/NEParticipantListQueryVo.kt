package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 報名活動 影音區樣式 Query物件.
 *
 * @param eId 專區ID
 */
internal class NEParticipantListQueryVo(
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
