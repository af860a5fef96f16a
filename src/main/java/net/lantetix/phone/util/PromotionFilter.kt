/*
 * Decides whether a promotion may appear from the popup types PopupManager reports as already
 * shown. The result is true only when none of the checked types has been shown.
 */
package net.lantetix.phone.util

import net.lantetix.phone.config.ChannelConfig
import net.lantetix.phone.widget.bar.PopupManager

/**
 * 推廣是否顯示的過濾
 */

object PromotionFilter {

    private fun isSpecialMenu(menuType: String): Boolean {
        return ChannelConfig.memberCategoryCodes.contains(menuType)
    }

    fun shouldShowPromotion(promotion: PopupManager, type: Int, menuType: String): Boolean {
        return when (type) {
            // Type 2 checks only SHOWCASE_VIEW. Every other type checks all PopupType values,
            // except special menus under types 1 and 3.
            1, 3 -> {
                // 特殊選單只檢查 DEEP_LINK 與 PUSH 是否出現過
                if (isSpecialMenu(menuType)) {
                    !promotion.isAnyShown(PopupManager.PopupType.DEEP_LINK, PopupManager.PopupType.PUSH)
                } else {
                    !promotion.isAnyShown(*PopupManager.PopupType.values())
                }
            }
            2 -> {
                !promotion.isAnyShown(PopupManager.PopupType.SHOWCASE_VIEW)
            }
            else -> {
                !promotion.isAnyShown(*PopupManager.PopupType.values())
            }
        }
    }
}
