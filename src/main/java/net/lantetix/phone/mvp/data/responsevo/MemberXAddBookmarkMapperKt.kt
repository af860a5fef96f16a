/*
 * Pairs the favoriteId from an add-bookmark response with a response bean the caller has already
 * built.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.MemberXAddBookmarkBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean

fun MemberXAddBookmarkRespVo.toAddBookmarkBean(
        resp: MemberXResponseBean
): MemberXAddBookmarkBean {
    return MemberXAddBookmarkBean(
            favoriteId = favoriteId,
            respInfo = resp
    )
}
