/*
 * Declares how a tutorial screen gets its list of sections or learns that loading failed.
 */
package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.view.adapter.SettingsAdapter

interface TutorialView {

	fun showSections(sections: ArrayList<SettingsAdapter.SettingsItem>)
	fun showLoadError()
}
