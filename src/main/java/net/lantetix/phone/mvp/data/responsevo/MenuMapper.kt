/*
 * Maps menu responses to MenuBean. toBean and toMenuList both go through toMenu, so a change there
 * reaches all three.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MenuBean

object MenuMapper {
    @JvmStatic
    fun toMenu(vo: MenuRespVo): MenuBean = MenuBean(
        vo.id!!, vo.type!!, vo.title!!, vo.isFocus!!, vo.menuUrlSelected!!, vo.menuUrlRest!!, vo.subMenuUrl!!,
        vo.url!!, vo.isMenuShow!!, vo.webUrl!!, vo.shortcutTitle!!, vo.shortcutSort!!, vo.shortcutBgColor1!!,
        vo.shortcutBgColor2!!, vo.shortcutFontColor!!
    )

    @JvmStatic
    fun toBean(vo: MenuRespVo): MenuBean = toMenu(vo)

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    @JvmStatic
    fun toMenuList(list: List<MenuRespVo>): List<MenuBean> = list.map { toMenu(it) }
}
