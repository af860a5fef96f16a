package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.view.adapter.SettingsAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * Maps a tutorial section to the rows of the tutorial list: a separator row carrying the section
 * title, then one content row per tip. A tip's type becomes the row style (DEFAULT_SORT opens the
 * video tutorial, DEFAULT_STYLE the text one) and its data becomes the subtitle handed on as the
 * DataString.
 */
object FeatureTutorialMapper {

    fun toAdapterItems(section: FeatureTutorialRespVo.Section): List<SettingsAdapter.SettingsItem> {
        val header = SettingsAdapter.SettingsItem().apply {
            title = section.title ?: ""
            type = DataAdapter.ItemType.ITEM_TYPE_SEPARATOR.ordinal
        }
        return listOf(header) + (section.tips ?: emptyList()).map { tip ->
            SettingsAdapter.SettingsItem().apply {
                title = tip.title ?: ""
                style = tip.type ?: -1
                subtitle = tip.data ?: ""
            }
        }
    }
}
