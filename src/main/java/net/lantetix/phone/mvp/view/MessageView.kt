package net.lantetix.phone.mvp.view

/**
 * View interface for a message view.
 *
 */
interface MessageView {

	/**
	 * The params string may be null.
	 */
	fun parseNewsParams(newsParams: String?)
}
