/*
 * Fixes the generic bookmark response to its News item type.
 */
package net.lantetix.phone.mvp.data.responsevo

class NewsMemberXBookmarkRespVo : MemberXBookmarkRespVo<MemberXBookmarkRespVo.News>()
