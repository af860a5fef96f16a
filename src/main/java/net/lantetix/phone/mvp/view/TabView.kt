/*
 * Declares the calls a tab screen receives: the tab list, loading and warning visibility, and a
 * voice-mode toast.
 */
package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.TabBean

interface TabView {

	fun showTabs(tabs: ArrayList<TabBean>?)
	fun setLoadingVisibility(visibility: Int)
	fun setWarningVisibility(visibility: Int)
	fun showVoiceModeToast(speedUp: Boolean)
}
