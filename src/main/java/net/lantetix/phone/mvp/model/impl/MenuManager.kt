package net.lantetix.phone.mvp.model.impl

import net.lantetix.phone.config.ChannelConfig
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.Logger

/**
 *
 * [MenuBean] manager. Use [setMenus] to filter and record menus.
 *
 */
class MenuManager(
    private val appData: ApiConfigProvider = ProviderRegistry.appData
) {

    /**
     * Menu types that are checked as a group in [filterMenus].
     */
    private val allowedTypes = listOf("j", "k", "l")

    /**
     * [MenuBean] list to show, filtered at [setMenus].
     */
    var menus: java.util.ArrayList<MenuBean> = ArrayList()
        /**
         * setMenus assigns a new list, so references callers already hold keep the old contents.
         */
        private set

    /**
     * [MenuBean] list with a shortcut sort, filtered at [setMenus].
     * Only 5 or less menus left.
     */
    var shortcutMenus: java.util.ArrayList<MenuBean> = ArrayList()
        private set

    /**
     * Menu type p.
     */
    private var primaryMenu: MenuBean? = null

    /**
     * Find [MenuBean] by id.
     *
     * @param id menu id.
     *
     * @return menu.
     */
    fun findById(id: Long): MenuBean? {
        // 0 is treated as no id.
        if (id == 0L) return null

        // A menu present in both lists is returned from menus.
        var result: MenuBean? = menus.find { it.id == id }
        if (result == null) {
            // try to find from [shortcutMenus]
            result = shortcutMenus.find { it.id == id }
        }
        return result
    }

    /**
     * Find [MenuBean] by [type] from [menus] or [shortcutMenus].
     *
     * @param type menu type.
     * @param inMenus if `true` search [menus], otherwise [shortcutMenus].
     *
     * @return [MenuBean]
     */
    fun findByType(type: String?, inMenus: Boolean): MenuBean? {
        return if (type.isNullOrBlank()) {
            null
        } else {
            // inMenus picks the list, and stream-type matching is passed as off.
            return findMenuByType(type, inMenus, false)
        }
    }

    /**
     * Find [MenuBean] by [type] from [menus], then from [shortcutMenus].
     *
     * @param type menu type.
     * @param isSpecialEnabled passed on to [findMenuByType] as its `specialEnabled`.
     *
     * @return [MenuBean]
     */
    fun findByTypeOrFallback(type: String?, isSpecialEnabled: Boolean): MenuBean? {
        return if (type.isNullOrBlank()) {
            null
        } else {
            //
            // 若 type 在 menus 中找不到，就在 shortcutMenus 中找。
            //
            findMenuByType(type, true, isSpecialEnabled) ?: findMenuByType(type, false, isSpecialEnabled)
        }
    }

    /**
     * @param type to search.
     * @param isFirstPlacement true find in [menus], false find in [shortcutMenus].
     * @param specialEnabled whether stream menu types may match each other.
     * @return the menu found, or `null`.
     */
    private fun findMenuByType(type: String, isFirstPlacement: Boolean, specialEnabled: Boolean): MenuBean? {
        // Whether any stream menu type matches a stream type query.
        val isSpecialType = if (specialEnabled) {
            // This flag only affects the shortcutMenus search below.
            ChannelConfig.streamCodes.contains(type)
        } else {
            false
        }
        return if (isFirstPlacement) {
            // For "a", prefer the menu whose id is EtAppController.newsMenuId, else the first "a"
            // menu. Returns null when there is none.
            if (type == "a") {
                //
                // 若是新聞類型，則需要找出 app 預設的新聞選單。
                //
                val newsMenuId = EtAppController.newsMenuId
                val newsMenus = menus.filter { it.type == "a" }
                if (newsMenus.isNotEmpty()) {
                    newsMenus.find { it.id == newsMenuId } ?: newsMenus.first()
                } else {
                    null
                }
            } else {
                menus.find { it.type == type }
            }
        } else {
            // A stream-code query also matches any drawer menu whose type is a stream code.
            shortcutMenus.find { it.type == type || (isSpecialType && ChannelConfig.streamCodes.contains(it.type)) }
        }
    }

    /**
     * Find focus version of menu.
     *
     * @return menu.
     */
    fun findFocusMenu(): MenuBean? {
        // Looks in menus first, then shortcutMenus, then takes the first of menus. The result is
        // null only when no menu is focused and menus is empty.
        var result = menus.find { it.isFocus }
        if (result == null) {
            result = shortcutMenus.find { it.isFocus }
        }
        if (result == null) {
            // 找不到 focus 則拿第一個
            result = menus.firstOrNull()
            Logger.logDebug(TAG, "[findFocusMenu] no focus, use first from drawer list: $result")
        }
        return result
    }

    /**
     * Return menu index in list.
     *
     * @param menu menu.
     * @param isNavigationEnabled if true return index in [menus],
     *                            otherwise return index in [shortcutMenus].
     *
     * @return index in list.
     */
    fun indexInList(menu: MenuBean, isNavigationEnabled: Boolean): Int {
        // Returns -1 when the menu is absent from the chosen list.
        return if (isNavigationEnabled) menus.indexOf(menu) else shortcutMenus.indexOf(menu)
    }

    /**
     * Set [MenuBean] to [menus] and [shortcutMenus].
     * Here do **only necessary** filtering and logging.
     *
     * @param menus original [MenuBean].
     */
    fun setMenus(menus: List<MenuBean>) {
        // Both lists and primaryMenu are reset first so no menus from the previous call survive.
        // limitShortcuts must run after filterMenus, because it sorts and trims what filtering
        // added.
        val menuCount = menus.size
        this.menus = ArrayList(menuCount)
        this.shortcutMenus = ArrayList(menuCount)
        this.primaryMenu = null
        this.filterMenus(menus)
        this.limitShortcuts()
    }

    /**
     * Filter and record menus. The filtered menus are stored in [shortcutMenus] and [menus].
     *
     * @param menus original menus.
     */
    private fun filterMenus(menus: List<MenuBean>) {
        val config = appData.getConfig()
        menus.filter {
            val type = it.type
            // A j, k or l menu passes only when EtAppController.isVisibleMenu accepts its own type.
            var isAllowed = if (allowedTypes.contains(type)) {
                EtAppController.isVisibleMenu(type, appData) && allowedTypes.any { allowedType ->
                    EtAppController.isVisibleMenu(
                        allowedType, appData
                    )
                }
            } else {
                EtAppController.isVisibleMenu(type, appData)
            }

            if (!isAllowed) {
                Logger.logDebug(TAG, "[filterMenus] filter out unknown menu type: $type, ${it.title}")
            }
            return@filter isAllowed
        }.apply {
            this.forEach {
                // 記下 drawer 選單
                if (it.shortcutSort > 0) {
                    shortcutMenus.add(it)
                    if (it.type == "p") {
                        primaryMenu = it
                    }
                }
                // 記下需要顯示的選單
                if (it.isMenuShow || isForceMenuShow(config, it.id)) {
                    this@MenuManager.menus.add(it)
                } else {
                    Logger.logDebug(TAG, "[filterMenus] hide drawer menu: ${it.type}, ${it.title}")
                }
            }
        }
    }

    private fun isForceMenuShow(config: ConfigBean?, id: Long): Boolean {
        // A null config or an empty forceDisplayMenuIds forces nothing.
        if (config == null) return false

        config.forceDisplayMenuIds.run {
            if (isNotEmpty()) {
                val force = any { it == id }
                Logger.logDebug(TAG, "[isForceMenuShow] menu id: $id, force: $force")
                return force
            }
        }
        return false
    }

    /**
     * Sorts with MenuBean's own ordering, centers primaryMenu, then trims to 5. Centering must
     * come before trimming, or the primary menu could be cut.
     */
    private fun limitShortcuts() {
        // 排列選單
        shortcutMenus.sort()
        // 把 primary 移到排序的中間
        centerPositionInShortcut(shortcutMenus, primaryMenu)
        // 五要素以外的選單刪掉
        val shortcuts = shortcutMenus.size
        if (shortcuts > 5) {
            Logger.logWarn(TAG, "shortcut max count: ${5}, media count: $shortcuts")
            // 只能顯示 5 個選單，把多餘的 index 刪掉
            for (i in shortcuts - 1 downTo 5) {
                // Removes from the end downward so the remaining indices stay valid.
                val remove = shortcutMenus.removeAt(i)
                Logger.logWarn(TAG, "remove redundant shortcut button index: $i, ${remove.title}")
            }
        }
    }

    private fun centerPositionInShortcut(menus: java.util.ArrayList<MenuBean>, primaryMenu: MenuBean?) {
        if (primaryMenu == null) return

        var menuSize = menus.size
        val index = menus.indexOf(primaryMenu)
        if (index >= 0) {
            // The target index is computed for the trimmed size. With 8 menus: min(8,5)/2 = 2,
            // then indices 7..5 are removed and primary stays at 2. With 3 menus: 3/2 = 1.
            if (menuSize > 5) menuSize = 5
            val newIndex = menuSize / 2
            if (index != newIndex) {
                menus.remove(primaryMenu)
                menus.add(newIndex, primaryMenu)
            }
        }

        // When primaryMenu is not in the list, this logs -1 to -1.
        Logger.logDebug(TAG, "[centerPositionInShortcut]: move $index to ${menus.indexOf(primaryMenu)}, type: ${primaryMenu.type}, title: ${primaryMenu.title}")
    }

    companion object {

        private val TAG = MenuManager::class.java.simpleName

    }

}
