/*
 * Maps a profile item field by field. addressBean is the only field passed without `!!`, so it may
 * be null.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.ProfileItemBean

object ProfileItemMapper {
    @JvmStatic
    fun toProfileItemBean(vo: ProfileItemRespVo): ProfileItemBean = ProfileItemBean(
        vo.id!!, vo.itemType!!, vo.title!!, vo.buttonText!!, vo.strValue!!, vo.intValue!!, vo.addressBean,
        vo.inputType!!, vo.isRequired!!, vo.inputValidType!!, vo.hintValue!!
    )
}
