package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.TabBean

interface TabView {

	fun showTabs(tabs: ArrayList<TabBean>)
	fun selectTab(index: Int)
	fun removeTab(index: Int)
	fun setTabsEnabled(enabled: Boolean)
}
