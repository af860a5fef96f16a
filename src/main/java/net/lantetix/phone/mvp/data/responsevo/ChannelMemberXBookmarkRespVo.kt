/*
 * Adds nothing of its own and only fixes the parent's type parameter to Any.
 */
package net.lantetix.phone.mvp.data.responsevo

class ChannelMemberXBookmarkRespVo : MemberXBookmarkRespVo<Any>()
