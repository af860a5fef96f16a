package net.lantetix.phone.mvp.view

/**
 * View interface for a label view.
 *
 */
interface LabelView {

	fun setLabel(label: String)
	fun clearLabel()
	fun appendLabel(label: String)
}
