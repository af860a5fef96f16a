/*
 * Reads menu and launch values from a Bundle once, at construction, and serves them through
 * ContentInfo. Missing keys fall back to 0 or an empty string, so none of the properties is null.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.os.Bundle
import net.lantetix.phone.mvp.viewmodel.ContentInfo
import net.lantetix.phone.util.EtAppController

class MetadataViewModel(
    application: Application, bundle: Bundle
) : AndroidViewModel(application), ContentInfo {

    /**
     * Not exposed directly and only compared with EtAppController.newsMenuId in matchedJson.
     */
    private val menuId: Long = bundle.getLong("net.lantetix.ETStarCN.MenuId", 0)
    private val menuTitle: String = bundle.getString("m1_title", "")
    private val pageTitle: String = bundle.getString("m2_title", "")
    private val menuJson: String = bundle.getString("m1_json", "")
    private val launchTypeValue: Int = bundle.getInt("key_launch_type", 0)

    override val m1Title: String get() = menuTitle

    override val m2Title: String get() = pageTitle

    override val m1Json: String get() = menuJson

    override val launchType: Int get() = launchTypeValue

    /**
     * Empty unless menuId equals EtAppController.newsMenuId.
     */
    val matchedJson: String
        get() = if (menuId == EtAppController.newsMenuId) m1Json else ""
}
