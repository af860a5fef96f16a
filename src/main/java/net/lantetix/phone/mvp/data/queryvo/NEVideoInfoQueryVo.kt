package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 影片播放資訊 Query物件.
 *
 * @param eId 專區ID
 * @param vId 影片ID
 */
internal class NEVideoInfoQueryVo(
		/** 專區ID */
		private val eId: Long
		,
		/** 影片ID */
		private val vId: Long
) : BaseQueryVo() {


	override fun getQueryParams(): HashMap<String, String> {
		val params = HashMap<String, String>(2)
		// Both ids are always sent as decimal strings, and neither has a default or can be left
		// out.
		params.put("e_id", eId.toString())
		params.put("v_id", vId.toString())
		return params
	}
}
