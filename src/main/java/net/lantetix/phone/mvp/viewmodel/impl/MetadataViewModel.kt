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
     * Missing keys fall back to 0 or an empty string, so no field is null.
     */
    private val menuId: Long = bundle.getLong("net.lantetix.ETStarCN.MenuId", 0)
    private val m1Title: String = bundle.getString("m1_title", "")
    private val m2Title: String = bundle.getString("m2_title", "")
    private val m1Json: String = bundle.getString("m1_json", "")
    private val launchType: Int = bundle.getInt("key_launch_type", 0)

    override val subtitle: String get() = m1Title

    override val url: String get() = m2Title

    override val title: String get() = m1Json

    override val index: Int get() = launchType

    /**
     * Empty unless menuId equals EtAppController.newsMenuId.
     */
    val matchedJson: String
        get() = if (menuId == EtAppController.newsMenuId) m1Json else ""
}
