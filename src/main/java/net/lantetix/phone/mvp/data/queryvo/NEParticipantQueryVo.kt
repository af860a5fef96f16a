package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 影音品牌 影音區樣式 Query物件.
 *
 * @param eId 專區ID
 * @param partId 參與組別ID
 */
internal class NEParticipantQueryVo(
		/** 專區ID */
		private val eId: Long
		,
		/** 參與組別ID */
		private val partId: Long
) : BaseQueryVo() {

	override fun getQueryParams(): HashMap<String, String> {
		val params = HashMap<String, String>(2)
		// Both ids are required and always sent as decimal strings, for example e_id=5 and
		// part_id=2.
		params.put("e_id", eId.toString())
		params.put("part_id", partId.toString())
		return params
	}

}
