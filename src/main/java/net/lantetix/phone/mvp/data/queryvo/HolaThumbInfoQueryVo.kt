package net.lantetix.phone.mvp.data.queryvo

import java.util.HashMap

/**
 * 取得 酷拉縮圖資訊 Query物件.
 *
 * @param url 縮圖網址
 */
internal class HolaThumbInfoQueryVo(
		/** 縮圖網址 */
		private val url: String
) : BaseQueryVo() {

	override fun getQueryParams(): HashMap<String, String> {
		val params = HashMap<String, String>(1)
		params.put(param_key_url, url)
		return params
	}

	companion object {
		/** URL query key */
		var param_key_url = "url"
			/**
			 * The private setter means the key is readable everywhere but can only be reassigned
			 * inside this class.
			 */
			private set
	}

}
