package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.NewsItemBean

/**
 * View interface for news list view.
 *
 */
interface NewsListView {

	/**
	 * The list is nullable, so implementations must cope with receiving null as well as an empty
	 * list.
	 */
	fun showNewsItems(items: List<NewsItemBean>?)
	fun showNewsError(errorCode: Int)
	fun showLoadingState(state: Int)
}
