package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.TabBean

interface TabView {

	fun showTabs(tabs: ArrayList<TabBean>?)
	fun setCount(visibility: Int)
	fun onWarningVisibility(flag: Int)
	fun showVoiceModeToast(speedUp: Boolean)
}
